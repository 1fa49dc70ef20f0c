/*
 * Robolectric tests of FabricInfoActivity's launch, camera permission, button and failed-query
 * paths. Each test launches a fresh activity from the manifest's launcher intent, which also
 * checks the manifest wiring and the application class. The static helpers are shared with
 * FabricQueryTest. launch optionally grants the camera, nextScan consumes one recorded scanner
 * start, click keeps clear of the xUtils click window, and awaitAnswer waits until a query has
 * finished.
 */
package cn.com.fenvolio.fabricscanquery.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cn.com.fenvolio.fabricscanquery.FabricScanQueryApplication;
import cn.com.fenvolio.fabricscanquery.R;
import cn.com.fenvolio.fabricscanquery.permission.PermissionActivity;

import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screen's jobs with no server behind fabric.domain. */
@RunWith(RobolectricTestRunner.class)
public class FabricInfoActivityTest {

    /** Starts the manifest's launcher entry. */
    static ActivityController<FabricInfoActivity> launch(boolean cameraGranted) {
        Context context = RuntimeEnvironment.getApplication();
        if (cameraGranted) {
            // The grant must precede setup, because the camera is checked on launch; without it
            // the first started activity is PermissionActivity, which answerCameraRequest relies
            // on.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        // getLaunchIntentForPackage resolves the MAIN/LAUNCHER entry, so the assertion fails if
        // the manifest points it at another activity.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(FabricInfoActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() drives create, start, postCreate, resume and visible, so any scan started during
        // launch is already recorded.
        return Robolectric.buildActivity(FabricInfoActivity.class, launcher).setup();
    }

    static IntentForResult nextScan(Activity activity) {
        // Consumes the oldest recorded startActivityForResult; if none was started, the null
        // result makes the test fail with an exception.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /** xUtils drops a click that comes within 300 ms of the last one. */
    static void click(Activity activity, int id) throws InterruptedException {
        Thread.sleep(300);
        activity.findViewById(id).performClick();
    }

    /** Idles the main looper, to which xUtils posts its callbacks, until the progress bar hides. */
    static void awaitAnswer(Activity activity) throws InterruptedException {
        View progress = activity.findViewById(R.id.pb_get_data);
        // Allows up to 200 rounds of 50 ms, about ten seconds. Each round gives the network thread
        // time, then runs whatever it posted to the main looper.
        for (int i = 0; i < 200 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void startsWithItsViewsAndButtonsJoined() throws InterruptedException {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FabricScanQueryApplication);
        FabricInfoActivity activity = launch(true).get();
        nextScan(activity);
        // One header view, the blank row that FabricQueryTest counts as position 0.
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_fabric_info)).getHeaderViewsCount());
        click(activity, R.id.btn_fabric_scan_1);
        nextScan(activity);
        click(activity, R.id.btn_scan_continue);
        nextScan(activity);
    }

    private static FabricInfoActivity answerCameraRequest(int grantResult) {
        ActivityController<FabricInfoActivity> controller = launch(false);
        IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(PermissionActivity.class.getName(), started.intent.getComponent().getClassName());
        // Runs PermissionActivity on the forwarded intent; its onCreate finds the camera lacking,
        // so the shadow records the request.
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, started.intent).setup().get();
        String[] requested = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(requested);
        }
        asking.onRequestPermissionsResult(0, requested, new int[]{grantResult});
        // Pausing before the result and resuming after follows the platform's order, in which
        // onActivityResult arrives while the caller is paused.
        controller.pause();
        shadowOf(controller.get()).receiveResult(started.intent,
                shadowOf(asking).getResultCode(), shadowOf(asking).getResultIntent());
        return controller.resume().get();
    }

    @Test
    public void cameraDeniedFinishesAndGrantedStartsTheScanner() {
        assertTrue(answerCameraRequest(PackageManager.PERMISSION_DENIED).isFinishing());
        FabricInfoActivity activity = answerCameraRequest(PackageManager.PERMISSION_GRANTED);
        assertFalse(activity.isFinishing());
        nextScan(activity);
    }

    @Test
    public void noServerToastsTheErrorAndReopensTheScanner() throws InterruptedException {
        FabricInfoActivity activity = launch(true).get();
        nextScan(activity);
        // Nothing was typed or scanned, so the query goes out with the field as launched. The
        // failed request toasts the fixed prefix plus the error string, then reopens the scanner.
        click(activity, R.id.btn_fabric_get_info);
        awaitAnswer(activity);
        assertEquals("Error:\n" + activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        nextScan(activity);
    }

    @Test
    public void exitFinishesTheScreen() throws InterruptedException {
        FabricInfoActivity activity = launch(true).get();
        // The scanner start recorded at launch is left unread; only finishing is checked.
        click(activity, R.id.btn_scan_exit);
        assertTrue(activity.isFinishing());
    }
}
