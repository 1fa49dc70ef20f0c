/*
 * Asks the user for runtime permissions on behalf of another activity and hands the outcome back
 * as that activity's result. A caller starts it through the static helper. onCreate checks the
 * permissions with PermissionChecker and finishes at once with RESULT_OK when none are lacking.
 * Otherwise it requests them, and the system callback sets the result and finishes.
 */
package cn.com.fenvolio.fabricscanquery.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PermissionActivity extends Activity {

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE_PERMISSION = 0;

    /**
     * The names travel as a String array extra, and the answer returns under the caller's own
     * requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (new PermissionChecker(this).lacksPermissions(permissions)) {
            requestPermissions(permissions, REQUEST_CODE_PERMISSION);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * 全部授权时返回RESULT_OK，有拒绝时返回RESULT_CANCELED
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // RESULT_OK is set first and only a denial overwrites it, so an empty grantResults array
        // also reports OK.
        setResult(RESULT_OK);
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
