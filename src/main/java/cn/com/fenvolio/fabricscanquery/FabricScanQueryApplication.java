/*
 * Initializes xUtils once as the application process starts, so activities find it ready.
 */
package cn.com.fenvolio.fabricscanquery;

import android.app.Application;

import org.xutils.x;

public class FabricScanQueryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // x.view() and x.http() need xUtils initialized
        x.Ext.init(this);
    }
}
