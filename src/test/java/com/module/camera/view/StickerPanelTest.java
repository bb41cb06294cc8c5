/*
 * Drives the dynamic-sticker control panel against a local ResourceServer that serves packages
 * from target/packages on the port of the store's server URL. Each listener callback is recorded
 * as a string in heard. Setup clears the sticker table, starts the server and attaches the panel
 * to a bare activity. It then waits until the first page's RecyclerView shows two items, which the
 * tests use as item 0 (clear) and item 1 (the hat sticker). Downloads finish asynchronously, so
 * settle alternates short sleeps with idling the main looper. The tests cover a download followed
 * by apply, clearing and reapplying, downloading again after deletion, and the no-network case.
 */
package com.module.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.module.camera.bean.ImageDynamicStickerBean;
import com.module.db.DbManager;
import com.module.store.LocalResManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import camera.photo.beauty.editor.R;
import server.ResourceServer;
import unnamed.PluginStickerFilter;
import unnamed.StoreConfig;

@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {

    /**
     * Started in openThePanel and stopped in stopService around every test.
     */
    private ResourceServer server;
    /**
     * Callbacks in arrival order, as "downloading pkg", "applied pkg beauty N" or "cleared". The
     * tests compare it with exact lists, so both order and count matter.
     */
    private final List<String> heard = new ArrayList<>();
    private ControlPanelDynamicStickerView panel;
    private Activity activity;

    @Before
    public void openThePanel() throws Exception {
        // With the table empty, the hat sticker starts out not downloaded, so the first click must
        // fetch it.
        DbManager.getInstance().getDaoSession().getDynamicStickerDao().deleteAll();
        // The port comes from StoreConfig.SERVER_URL so that the panel's requests reach this
        // server.
        server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(), new File("target/packages")).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        panel = new ControlPanelDynamicStickerView(activity);
        panel.setOnDynamicStickerChangeListenter(new ControlPanelDynamicStickerView.DynamicStickerChangeListener() {
            @Override
            public void onCleared() {
                heard.add("cleared");
            }

            @Override
            public void onStickerSelected(ImageDynamicStickerBean sticker) {
                heard.add("downloading " + sticker.pkgName);
            }

            @Override
            public void onStickerInfoSelected(PluginStickerFilter sticker) {
                heard.add("applied " + sticker.getPackageName() + " beauty " + sticker.getConfig().beautyLevel);
            }
        });
        activity.setContentView(panel);
        // Waits until the pager has built its first page with both items, because every test
        // clicks by child index.
        settle(() -> firstPage() != null && firstPage().getChildCount() == 2);
    }

    @After
    public void stopService() {
        server.stop();
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls at most 250 times with 20 ms sleeps, about 5 seconds, and idles the main looper each
     * round so results posted from other threads are delivered. If the condition never holds it
     * returns silently, and the following assertion reports the failure.
     */
    private void settle(Condition done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.holds(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Can be null before the pager has built a page, which is why the wait conditions check for
     * null first.
     */
    private RecyclerView firstPage() {
        return find(panel.findViewById(R.id.view_pager));
    }

    /**
     * Depth-first search in child order; returns the first RecyclerView found, or null if the tree
     * has none.
     */
    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aStickerIsDownloadedAndAppliedNoneClearsItAndDeletedItIsDownloadedAgain() throws Exception {
        // The first click on the hat both downloads and applies it, so the wait is for two
        // callbacks.
        firstPage().getChildAt(1).performClick();
        settle(() -> heard.size() >= 2);
        assertEquals(List.of("downloading com.res.sticker.hat", "applied com.res.sticker.hat beauty 2"), heard);
        // Idling again lets the selection and badge update posted after the apply take effect
        // before the item view is inspected.
        ShadowLooper.idleMainLooper();
        View hat = firstPage().getChildAt(1);
        assertTrue(hat.isSelected());
        // The download badge is hidden once the package is stored.
        assertEquals(View.GONE, hat.findViewById(R.id.item_badge).getVisibility());

        heard.clear();
        // Clearing is followed by a wait for the two-item page again before the hat is clicked.
        firstPage().getChildAt(0).performClick();
        settle(() -> firstPage() != null && firstPage().getChildCount() == 2);
        firstPage().getChildAt(1).performClick();
        // Checked with no wait: a sticker already stored is applied at once, with no download
        // callback.
        assertEquals(List.of("cleared", "applied com.res.sticker.hat beauty 2"), heard);

        // Deleted from the phone (the store's Mine page), it is downloaded again.
        LocalResManager.getInstance().deleteDynamicSticker(LocalResManager.getInstance().findDynamicSticker("com.res.sticker.hat"));
        // Deletion is followed by idling and waiting so the page shows the hat as not downloaded
        // before it is clicked.
        ShadowLooper.idleMainLooper();
        settle(() -> firstPage() != null && firstPage().getChildCount() == 2);
        heard.clear();
        firstPage().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        settle(() -> firstPage() != null && firstPage().getChildCount() == 2);
        firstPage().getChildAt(1).performClick();
        // Checked at once: the download callback arrives right after the click, before any apply.
        assertEquals(List.of("cleared", "downloading com.res.sticker.hat"), heard);
    }

    @Test
    public void withoutNetworkAStickerIsNotDownloaded() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        firstPage().getChildAt(1).performClick();
        // The fail toast is shown and no listener call is made, so no download starts.
        assertEquals(activity.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), heard);
    }
}
