/*
 * Gives each subclass xUtils injection, so its injected views and handlers exist only once its
 * super.onCreate call has returned.
 */
package cn.com.fenvolio.fabricscanquery.activity;

import android.app.Activity;
import android.os.Bundle;

import org.xutils.x;

public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注入@ContentView布局、@ViewInject控件和@Event事件
        x.view().inject(this);
    }
}
