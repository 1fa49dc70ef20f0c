/*
 * Runs a scan-then-query screen. Once the camera permission is held, the first onResume opens
 * CaptureActivity, and onActivityResult puts the scanned string in the edit box and passes it to
 * getFabricInfo. getFabricInfo sends an HTTP GET to "/fabric" with that string and a language
 * value, hiding the list and showing the progress bar while it waits. A reply whose Code is "0000"
 * and whose Result is a JSON array becomes the list's adapter, one row per element; other replies
 * only raise a toast. Network errors and cancellations reopen the scanner, and the buttons rescan,
 * query the typed text or close the screen.
 */
package cn.com.fenvolio.fabricscanquery.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fenvolio.fabricscanquery.R;
import cn.com.fenvolio.fabricscanquery.config.ServerConfig;
import cn.com.fenvolio.fabricscanquery.permission.PermissionActivity;
import cn.com.fenvolio.fabricscanquery.permission.PermissionChecker;
import cn.com.fenvolio.fabricscanquery.utils.StringUtils;

import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_fabric_info)
public class FabricInfoActivity extends BaseActivity {

    /**
     * Request codes tell onActivityResult whether the permission screen or the scanner is
     * returning, so the two values must stay different.
     */
    private static final int REQUEST_CODE_PERMISSION = 0;   // Activity权限
    private static final int REQUEST_CODE_QRCODE = 1;   // 扫描二维码
    /**
     * Only the camera is checked; onResume keeps sending the user to the permission screen until
     * it is granted.
     */
    private static final String[] PERMISSIONS = new String[]{Manifest.permission.CAMERA};
    @ViewInject(R.id.pb_get_data)
    private ProgressBar pb_get_data;
    @ViewInject(R.id.et_fabric_yblsh)
    private EditText et_fabric_yblsh;
    @ViewInject(R.id.lv_fabric_info)
    private ListView lv_fabric_info;

    /**
     * Guards the one-time header and automatic scan in onResume, which also runs on every return
     * from the scanner and would otherwise relaunch it and add another header each time.
     */
    private boolean isFirstRun = true;      //应用首次运行的标志
    private PermissionChecker mPermissionsChecker; // 权限检测器

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before the first onResume, which reads it.
        mPermissionsChecker = new PermissionChecker(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //缺少权限时进入权限申请页面
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            // While a permission is missing, isFirstRun stays true, so the header and first scan
            // happen on the onResume that follows a grant.
            PermissionActivity.startActivityForResult(this,
                    REQUEST_CODE_PERMISSION, PERMISSIONS);
        } else if (isFirstRun) {
            isFirstRun = false;
            //为ListView添加一个空白头
            View viewHeader = new View(this);
            // The isFirstRun guard keeps this to a single empty header however often onResume
            // runs.
            lv_fabric_info.addHeaderView(viewHeader);

            //开始扫描二维码
            startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_QRCODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //权限申请页面返回结果码0时退出
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // Any other code keeps this screen open, and onResume checks the permissions again.
            if (resultCode == Activity.RESULT_CANCELED) {
                // Finishing on cancel keeps onResume from reopening the permission screen in a
                // loop.
                finish();
            }
        } else if (requestCode == REQUEST_CODE_QRCODE) {
            /** 扫描二维码返回的字符串 **/
            if (resultCode == Activity.RESULT_OK) {
                // The scanner returns its text under the "result" extra; since only RESULT_OK is
                // handled, a backed-out scan leaves the field and list unchanged.
                String yblsh = data.getExtras().getString("result");
                et_fabric_yblsh.setText(yblsh);
                // Puts the cursor after the last character, e.g. a 12-character code places it at
                // index 12.
                et_fabric_yblsh.setSelection(yblsh.length());
                getFabricInfo(yblsh);
            }
        }
    }

    private void getFabricInfo(String yblsh) {
        // The list stays hidden from here until a reply with Code "0000" and a non-blank Result is
        // shown.
        pb_get_data.setVisibility(View.VISIBLE);
        lv_fabric_info.setVisibility(View.GONE);

        // The path is appended with no separator handling, so DOMAIN supplies everything before
        // "/fabric".
        RequestParams requestParams = new RequestParams(ServerConfig.DOMAIN + "/fabric");

        requestParams.addQueryStringParameter("yblsh", yblsh);
        // The lang value comes from a string resource, so it follows whichever resource set the
        // device locale selects.
        requestParams.addQueryStringParameter("lang", getResources().getString(R.string.lang));

        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // An empty, blank or literal "null" body gets the same message as a reply missing
                // Code or Result.
                if(StringUtils.isNoneOrBlank(result)){
                    Toast.makeText(FabricInfoActivity.this,
                            getResources().getString(R.string.code_is_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                JSONObject jsonObject;

                try {

                    jsonObject = new JSONObject(result);
                    // Both keys must be present; otherwise the code_is_null message shows.
                    if (jsonObject.has("Code") && jsonObject.has("Result")) {

                        String code = jsonObject.getString("Code");
                        // Only the exact string "0000" counts as success; any other Code is
                        // appended to the code_isnot_000 text, e.g. a Code of "1001" shows that
                        // text followed by 1001.
                        if ("0000".equals(code)) {
                            // getString turns the Result value into text, so an empty, blank or
                            // "null" value is rejected here before it is read as an array.
                            if (!StringUtils.isNoneOrBlank(jsonObject.getString("Result"))) {
                                // Declared final so the anonymous adapter can read it; the adapter
                                // keeps this array for as long as it is attached.
                                final JSONArray resultJsonArray = jsonObject.getJSONArray("Result");
                                // Each element is read as a JSON object whose first key is the
                                // caption and that key's value the text, e.g. {"Width":150} shows
                                // Width beside 150.
                                BaseAdapter baseAdapter = new BaseAdapter() {
                                    @Override
                                    public int getCount() {
                                        return resultJsonArray.length();
                                    }

                                    @Override
                                    public Object getItem(int position) {
                                        Object resultObject = null;
                                        try {
                                            resultObject = resultJsonArray.get(position);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return resultObject;
                                    }

                                    @Override
                                    public long getItemId(int position) {
                                        // Positions serve as ids because nothing here changes the
                                        // array while the adapter exists.
                                        return position;
                                    }

                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        // Rows scrolled off screen come back as convertView and
                                        // are reused; only a null one is inflated.
                                        if (convertView == null) {
                                            convertView = LayoutInflater.from(FabricInfoActivity.this).inflate(R.layout.item_list_view, null);
                                        }
                                        TextView tv_item_caption = convertView.findViewById(R.id.item_tv_caption);
                                        TextView tv_item_value = convertView.findViewById(R.id.item_tv_value);

                                        try {
                                            JSONObject resultJsonObject = (JSONObject) resultJsonArray.get(position);
                                            // Only the first key the object's key iterator returns
                                            // is shown; any further keys in the same element are
                                            // not displayed.
                                            String key = resultJsonObject.keys().next();
                                            Object value = resultJsonObject.get(key);
                                            tv_item_caption.setText(key);
                                            tv_item_value.setText(value.toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        return convertView;
                                    }
                                };

                                // Setting a new adapter on each query replaces the previous
                                // result, and the list becomes visible again only at this point.
                                lv_fabric_info.setAdapter(baseAdapter);
                                lv_fabric_info.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(FabricInfoActivity.this,
                                        getResources().getString(R.string.result_is_null), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(FabricInfoActivity.this,
                                    getResources().getString(R.string.code_isnot_000) + code, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(FabricInfoActivity.this,
                                getResources().getString(R.string.code_is_null), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A malformed body or a Result that is not an array ends here without a toast,
                    // leaving the list hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Errors reopen the scanner at once so another code can be tried; onFinished still
                // runs afterwards.
                Toast.makeText(FabricInfoActivity.this,
                        "Error:\n" + getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
                FabricInfoActivity.this.startActivityForResult(
                        new Intent(FabricInfoActivity.this, CaptureActivity.class), REQUEST_CODE_QRCODE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation is handled like an error: a toast, then the scanner again.
                Toast.makeText(FabricInfoActivity.this,
                        "Cancelled:\n" + getResources().getString(R.string.cancel), Toast.LENGTH_SHORT).show();
                FabricInfoActivity.this.startActivityForResult(
                        new Intent(FabricInfoActivity.this, CaptureActivity.class), REQUEST_CODE_QRCODE);
            }

            @Override
            public void onFinished() {
                // Called after onSuccess, onError or onCancelled, so the progress bar is hidden in
                // every outcome.
                pb_get_data.setVisibility(View.GONE);
            }
        });

    }

    @Event(value = R.id.btn_fabric_scan_1)
    private void fabricScan(View v){
        //开始扫描二维码
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_QRCODE);
    }

    @Event(value = R.id.btn_fabric_get_info)
    private void fabricSearch(View v){
        // Sends whatever is typed without checking it, so an empty field still triggers a request.
        getFabricInfo(et_fabric_yblsh.getText().toString());
    }

    @Event(value = R.id.btn_scan_continue)
    private void scanContinue(View v){
        //开始扫描二维码
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_QRCODE);
    }

    /**
     * Closes the screen without setting a result.
     */
    @Event(value = R.id.btn_scan_exit)
    private void scanExit(View v){
        finish();
    }

}
