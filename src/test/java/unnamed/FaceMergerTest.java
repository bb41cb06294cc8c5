/*
 * Tests how FaceMerger reports each kind of answer from a local FaceMergeServer. Each test gets a
 * fresh server before it and stops it after. The shared listener appends "start", the merged
 * bitmap or the failure code to heard, in the order the callbacks arrive. The merge helper clears
 * heard, starts a merge and pumps the main looper until a second entry arrives, so each assertion
 * reads one merge's outcome.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import camera.photo.beauty.editor.R;
import server.FaceMergeServer;

/**
 * Native graphics give the test bitmaps real pixel storage rather than shadowed placeholders.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceMergerTest {

    private FaceMergeServer server;
    /**
     * Filled only by the listener and cleared by merge and the cancel test, so its entries belong
     * to the latest merge.
     */
    private final List<Object> heard = new ArrayList<>();
    private final FaceMerger.OnMergeListener listener = new FaceMerger.OnMergeListener() {
        @Override
        public void onLoadingStart() {
            heard.add("start");
        }

        @Override
        public void onMergeSuccess(Bitmap bitmap, int time, String key) {
            heard.add(bitmap);
        }

        @Override
        public void onMergeFail(int code, String msg, String key) {
            heard.add(code);
        }
    };

    @Before
    public void startService() throws Exception {
        // The server listens on the port of the app's face_merge_url string, so the merger's
        // requests reach it on the local host.
        server = new FaceMergeServer(port(), 3).start();
    }

    @After
    public void stopService() {
        server.stop();
    }

    private static int port() {
        // Uri.getPort gives -1 when the url names no port, and the server would then be started on
        // that value.
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.face_merge_url)).getPort();
    }

    private static Bitmap photo() {
        Bitmap photo = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 150, 120));
        return photo;
    }

    /** Merges and waits for the answer; returns what the listener heard after onLoadingStart. */
    private Object merge(FaceMerger merger, String task, String key, Rect face) throws Exception {
        // Dropping earlier entries makes index 0 this merge's onLoadingStart and index 1 its
        // answer.
        heard.clear();
        merger.merge(task, key, "male", "white", photo(), face, true);
        // Polls up to 200 times 20 ms, about 4 seconds, and stops once two entries are in. Idling
        // the main looper on each pass runs the callbacks the merger posted there.
        for (int i = 0; i < 200 && heard.size() < 2; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("start", heard.get(0));
        // Null means no answer came within the wait.
        return heard.size() > 1 ? heard.get(1) : null;
    }

    @Test
    public void eachRefusalOfTheServiceHasItsCode() throws Exception {
        FaceMerger merger = new FaceMerger("refusals");
        merger.setListener(listener);
        Rect face = new Rect(10, 10, 50, 50);
        // The order matters: the first two merges use fresh task names, then task "c" is repeated
        // until it is refused, and the server and network are only taken away at the end.
        assertEquals(FaceMerger.ERROR_MERGE_FAILED, merge(merger, "a", "unknown_key", face));
        // This face box runs from x 60 to 120 on a photo 100 pixels wide, so it reaches past the
        // right edge.
        assertEquals(FaceMerger.ERROR_UNUSABLE_PHOTO, merge(merger, "b", "contrary", new Rect(60, 10, 120, 50)));
        for (int i = 0; i < 3; i++) {
            assertNotEquals(FaceMerger.ERROR_REQUEST_LIMIT, merge(merger, "c", "contrary", face));
        }
        // The fourth merge of task "c" is expected to be refused for the limit, after three merges
        // that were not.
        assertEquals(FaceMerger.ERROR_REQUEST_LIMIT, merge(merger, "c", "contrary", face));
        server.stop();
        // With the server stopped nothing answers on the port, and the expected code is the
        // service failure rather than a merge refusal.
        assertEquals(FaceMerger.ERROR_SERVICE_FAILED, merge(merger, "d", "contrary", face));
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Clearing the active network info makes the device look offline. The server is still
        // stopped, yet the expected code is the network one.
        assertEquals(FaceMerger.ERROR_NO_NETWORK, merge(merger, "e", "contrary", face));
    }

    @Test
    public void nothingIsHeardAfterCancel() throws Exception {
        FaceMerger merger = new FaceMerger("cancelled");
        merger.setListener(listener);
        // Cancelling happens before the merge, so the test expects the cancellation to still hold
        // for a merge started afterwards.
        merger.cancel();
        // Discards anything the cancel call itself may have reported, so only the later merge can
        // fill heard.
        heard.clear();
        merger.merge("cancelled", "contrary", "male", "white", photo(), new Rect(10, 10, 50, 50), false);
        // A fixed wait followed by one looper pass. An empty list means not even onLoadingStart
        // was delivered.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(heard.isEmpty());
    }
}
