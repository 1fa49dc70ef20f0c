/*
 * Robolectric tests that query FabricServer and check what the screen shows for each answer. The
 * server is started as a separate JVM process before the class and stopped after it. It listens on
 * the port of the fabric.domain property and reads stubs/fabrics.tsv, so the expected captions and
 * values here must match that file's lines. Queries use FabricInfoActivityTest's helpers: type a
 * code or deliver a scan, click get-info, then idle the looper until the progress bar hides.
 */
package cn.com.fenvolio.fabricscanquery.activity;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fenvolio.fabricscanquery.R;

import com.xys.libzxing.zxing.activity.CaptureActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;

import static cn.com.fenvolio.fabricscanquery.activity.FabricInfoActivityTest.awaitAnswer;
import static cn.com.fenvolio.fabricscanquery.activity.FabricInfoActivityTest.click;
import static cn.com.fenvolio.fabricscanquery.activity.FabricInfoActivityTest.launch;
import static cn.com.fenvolio.fabricscanquery.activity.FabricInfoActivityTest.nextScan;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Queries against the server stand-in, started on fabric.domain's port where none answers there. */
@RunWith(RobolectricTestRunner.class)
public class FabricQueryTest {

    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        // fabric.domain must hold a URI with a host and an explicit port. A missing property makes
        // URI.create throw, and a URI without a port gives getPort -1.
        URI domain = URI.create(System.getProperty("fabric.domain"));
        // Runs the server source with the test JVM's own java launcher. The relative paths assume
        // the module root as working directory, and inheritIO sends the server's output to the
        // test log.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FabricServer.java",
                String.valueOf(domain.getPort()), "stubs/fabrics.tsv").inheritIO().start();
        // Tries a TCP connect every 100 ms, 101 tries in about ten seconds, then rethrows the last
        // connect error.
        for (int i = 0; ; i++) {
            try (Socket socket = new Socket(domain.getHost(), domain.getPort())) {
                return;
            } catch (IOException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        // Waiting for the process to exit frees the port before another test class starts its own
        // server.
        server.destroy();
        server.waitFor();
    }

    private static TextView field(Activity activity, int viewId) {
        return activity.findViewById(viewId);
    }

    /** Asserts the list's row at position, row 0 being the blank header. */
    private static void assertRow(Activity activity, int position, String caption, String value) {
        ListView list = activity.findViewById(R.id.lv_fabric_info);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row is built straight from the adapter, so the check doesn't depend on which rows
        // are laid out on screen.
        View row = list.getAdapter().getView(position, null, list);
        assertEquals(caption, ((TextView) row.findViewById(R.id.item_tv_caption)).getText().toString());
        assertEquals(value, ((TextView) row.findViewById(R.id.item_tv_value)).getText().toString());
    }

    private static void query(Activity activity, String yblsh) throws InterruptedException {
        field(activity, R.id.et_fabric_yblsh).setText(yblsh);
        click(activity, R.id.btn_fabric_get_info);
        awaitAnswer(activity);
    }

    @Test
    public void typedCodeListsItsRows() throws InterruptedException {
        FabricInfoActivity activity = launch(true).get();
        query(activity, "A1001");
        // getCount includes the header, so A1001 yields three data rows, at positions 1 to 3.
        assertEquals(4, ((ListView) activity.findViewById(R.id.lv_fabric_info)).getCount());
        assertRow(activity, 1, "Color", "Red");
        assertRow(activity, 3, "Weight", "220 g/m2");
    }

    private static void scan(Activity activity, IntentForResult started) {
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, started.intent).setup().get();
        shadowOf(activity).receiveResult(started.intent,
                shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scannedCodeIsQueriedAndACancelledScanChangesNothing() throws InterruptedException {
        FabricInfoActivity activity = launch(true).get();
        IntentForResult started = nextScan(activity);
        // With no capture.image set, the scanner returns RESULT_CANCELED and the field stays
        // empty.
        System.clearProperty("capture.image");
        scan(activity, started);
        assertEquals("", field(activity, R.id.et_fabric_yblsh).getText().toString());

        System.setProperty("capture.image", "src/test/resources/fabric-a1002-qr.png");
        // The same started intent is delivered again, now with a picture. The decoded text fills
        // the field and starts the query with no click, hence awaitAnswer alone.
        scan(activity, started);
        assertEquals("A1002", field(activity, R.id.et_fabric_yblsh).getText().toString());
        awaitAnswer(activity);
        assertRow(activity, 2, "Composition", "100% cotton");
    }

    @Test
    public void answersWithoutRowsToastAndLeaveTheListHidden() throws InterruptedException {
        FabricInfoActivity activity = launch(true).get();
        query(activity, "NO-SUCH-FABRIC");
        // The server answers an unknown code with Code 1001, shown as the code_isnot_000 text
        // followed by that code. A1003 is expected to answer with nothing to list, which shows
        // result_is_null.
        assertEquals(activity.getString(R.string.code_isnot_000) + "1001", ShadowToast.getTextOfLatestToast());
        query(activity, "A1003");
        assertEquals(activity.getString(R.string.result_is_null), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.lv_fabric_info).getVisibility());
    }
}
