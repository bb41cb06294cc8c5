/*
 * Downloads packages through ResDownloadManager from a local ResourceServer on StoreConfig's port.
 * Listener callbacks and store events are recorded into one list in arrival order. The single test
 * runs through a server that is down, a file that is missing, a file that is not a package, and
 * finally a good package. Comparing the list shows whether the store reported before the download
 * finished.
 */
package com.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.module.db.DbManager;
import com.snail.download.DownloadListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ResourceServer;
import unnamed.DownloadTask;
import unnamed.StoreConfig;

@RunWith(RobolectricTestRunner.class)
public class ResDownloadManagerTest {

    private ResourceServer server;
    /**
     * The listener and onEvent both append here, so the list keeps their relative order.
     */
    private final List<String> heard = new ArrayList<>();
    private final DownloadListener listener = new DownloadListener() {
        @Override
        public void onSuccess(DownloadTask task) {
            heard.add("success");
        }

        @Override
        public void onError(DownloadTask task, int code, String message) {
            heard.add("error");
        }
    };

    @Subscribe
    public void onEvent(OnStoreResEvent event) {
        heard.add(event.getType() + " " + event.getResId());
    }

    @Before
    public void setUp() {
        DbManager.getInstance().getDaoSession().getStickerDao().deleteAll();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // The listener is removed so that the shared manager does not keep calling into a finished
        // test.
        ResDownloadManager.getInstance().removeListener(listener);
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() throws Exception {
        // The port comes from SERVER_URL, so the manager's URLs reach this server, which serves
        // files from target/packages.
        server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(), new File("target/packages")).start();
    }

    private void waitFor(String last) throws InterruptedException {
        // This waits up to 250 × 20 ms, about 5 s, idling the looper so that callbacks posted to
        // the main thread run.
        for (int i = 0; i < 250 && !heard.contains(last); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aFailedDownloadIsReportedAndCanBeRetried() throws Exception {
        String url = StoreConfig.SERVER_URL + "packages/pack_hearts.apk";
        new File(ResDownloadManager.getLocalPath(LocalResManager.ResType.STICKER, url)).delete(); // another test's
        // No server is running yet, so this download fails.
        ResDownloadManager.getInstance().download(LocalResManager.ResType.STICKER, url, "hearts", listener);
        waitFor("error");
        assertEquals(List.of("error"), heard);
        // A failed download leaves no local file behind.
        assertFalse(new File(ResDownloadManager.getLocalPath(LocalResManager.ResType.STICKER, url)).exists());

        startServer();
        heard.clear();
        // The server is up but has no none.apk, so only the download error is heard and the store
        // reports nothing.
        ResDownloadManager.getInstance().download(LocalResManager.ResType.STICKER,
                StoreConfig.SERVER_URL + "packages/none.apk", "none", listener);
        waitFor("error");
        assertEquals(List.of("error"), heard);
        heard.clear();
        File broken = new File("target/packages/broken.apk"); // a download that is no package
        java.nio.file.Files.write(broken.toPath(), "not a package".getBytes());
        ResDownloadManager.getInstance().download(LocalResManager.ResType.STICKER,
                StoreConfig.SERVER_URL + "packages/broken.apk", "broken", listener);
        waitFor("error");
        // The file is deleted once the download has failed, so the served folder stays as the
        // build made it.
        broken.delete();
        assertEquals(List.of("FAILED null", "error"), heard); // the store's own word, then the download's
        heard.clear();
        ResDownloadManager.getInstance().download(LocalResManager.ResType.STICKER, url, "hearts", listener);
        waitFor("success");
        // Once served, the package is added and reported before the download's success.
        assertEquals(List.of("ADD com.res.pack.hearts", "success"), heard);
    }
}
