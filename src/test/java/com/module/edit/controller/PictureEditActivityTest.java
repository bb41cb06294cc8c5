/*
 * Drives the picture editor with a red photo from CollageActivityTest.photos. editIntent starts
 * the editor from a bare activity and captures the intent, so each test builds PictureEditActivity
 * from a real start. The tests cover applying a filter, undoing and redoing it, and saving, which
 * starts ShareActivity and finishes the editor. They also cover downloading a sticker pack from a
 * local ResourceServer and placing one sticker, opening a routed function at once and dropping its
 * filter on back, and closing when there is no picture.
 */
package com.module.edit.controller;

import static host.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.library.gpuimage.GPUImageView;
import com.module.collage.activity.CollageActivityTest;
import com.module.db.DbManager;
import com.module.edit.bean.MediaBean;
import com.module.edit.view.StickerAdditiveView;
import com.module.share.controller.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import camera.photo.beauty.editor.R;
import server.ResourceServer;
import unnamed.StoreConfig;

@RunWith(RobolectricTestRunner.class)
public class PictureEditActivityTest {

    /**
     * editFunc -1 with null routerData is the plain open; the routed test passes the filter_bar id
     * and "Original".
     */
    private static Intent editIntent(int editFunc, String routerData) throws Exception {
        MediaBean media = CollageActivityTest.photos(Color.RED).get(0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PictureEditActivity.start(caller, media, editFunc, routerData);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static void tapFirstFilter(Activity edit) {
        // Idles first so the filter list has children before the first one is clicked.
        ShadowLooper.idleMainLooper();
        // The search starts inside filter_bar so that bar's own filter list is taken.
        RecyclerView filters = edit.findViewById(R.id.filter_bar).findViewById(R.id.rv_filter_content);
        filters.getChildAt(0).performClick();
    }

    @Test
    public void aFilterKeptIsUndoneRedoneAndSavedThenShared() throws Exception {
        // Registers MediaProvider under "media" for the save step at the end.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity edit = Robolectric.buildActivity(PictureEditActivity.class, editIntent(-1, null)).setup().get();
        View filterBar = edit.findViewById(R.id.filter_bar);
        View undo = edit.findViewById(R.id.edit_top_bar_revoke_l);
        edit.findViewById(R.id.edit_func_filter).performClick();
        assertEquals(View.VISIBLE, filterBar.getVisibility());
        tapFirstFilter(edit);
        assertNotNull(((GPUImageView) edit.findViewById(R.id.edit_filter_picture)).getFilter());
        // Confirming hides the bar and records one step, which enables undo.
        filterBar.findViewById(R.id.edit_bottom_bar_ok).performClick();
        assertEquals(View.GONE, filterBar.getVisibility());
        assertTrue(undo.isEnabled());

        // With a single step, undo empties the history and disables itself; redo brings the step
        // back and enables it again.
        undo.performClick();
        assertFalse(undo.isEnabled());
        edit.findViewById(R.id.edit_top_bar_revoke_r).performClick();
        assertTrue(undo.isEnabled());

        edit.findViewById(R.id.edit_top_bar_save).performClick();
        Intent share = shadowOf(edit).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        MediaBean saved = share.getParcelableExtra("key_media");
        assertTrue(new File(saved.path).length() > 0);
        assertTrue(edit.isFinishing());
    }

    /** The first list of stickers shown under the view. */
    private static RecyclerView stickerGrid(View view) {
        // Skips hidden lists and the pack icon_list, so the first visible list under the view,
        // found depth-first, is taken as the sticker grid.
        if (view instanceof RecyclerView && view.isShown() && view.getId() != R.id.icon_list) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = stickerGrid(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aStickerPackIsDownloadedThenOneOfItsStickersIsPlacedAndKept() throws Exception {
        // With the sticker table empty, the first pack starts out not downloaded.
        DbManager.getInstance().getDaoSession().getStickerDao().deleteAll();
        // Serves target/packages on the store's port; the finally block stops the server even when
        // an assertion fails.
        ResourceServer server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(),
                new File("target/packages")).start();
        try {
            Activity edit = Robolectric.buildActivity(PictureEditActivity.class, editIntent(-1, null)).setup().get();
            edit.findViewById(R.id.edit_func_sticker).performClick();
            // Opens the decoration tab by tapping its label.
            tap(edit.getWindow().getDecorView(), edit.getString(R.string.sticker_decoration));
            RecyclerView icons = edit.findViewById(R.id.icon_list);
            // Clicking the first pack starts its download.
            icons.getChildAt(0).performClick();
            // Polls at most 150 times with 20 ms sleeps, about 3 seconds, until the first pack's
            // badge is gone; the next assertion fails if it never goes.
            for (int i = 0; i < 150 && icons.getChildAt(0).findViewById(R.id.item_badge).getVisibility() != View.GONE; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(View.GONE, icons.getChildAt(0).findViewById(R.id.item_badge).getVisibility());
            // Idling lets the page for the downloaded pack be built before its grid is searched.
            ShadowLooper.idleMainLooper();
            stickerGrid(edit.findViewById(R.id.decoration_sticker_page)).getChildAt(0).performClick();
            // Clicking the first sticker places exactly one on edit_picture.
            assertEquals(1, ((StickerAdditiveView) edit.findViewById(R.id.edit_picture)).getStickerCount());
            // Confirming the sticker bar keeps it as a history step, which enables undo.
            edit.findViewById(R.id.sticker_choose_bar).findViewById(R.id.edit_bottom_bar_ok).performClick();
            assertTrue(edit.findViewById(R.id.edit_top_bar_revoke_l).isEnabled());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theRoutedFunctionOpensAtOnceAndBackDropsItsFilter() throws Exception {
        Activity edit = Robolectric.buildActivity(PictureEditActivity.class,
                editIntent(R.id.filter_bar, "Original")).setup().get();
        assertEquals(View.VISIBLE, edit.findViewById(R.id.filter_bar).getVisibility());
        tapFirstFilter(edit);
        // Back while the routed bar is open hides it, leaves undo disabled because nothing was
        // kept, and does not finish the editor.
        edit.onBackPressed();
        assertEquals(View.GONE, edit.findViewById(R.id.filter_bar).getVisibility());
        assertFalse(edit.findViewById(R.id.edit_top_bar_revoke_l).isEnabled());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void withNoPictureTheEditorCloses() {
        // The static bitmap is cleared and the intent has no extras, so the editor has no picture
        // and finishes during setup.
        PictureEditActivity.setBitmap(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PictureEditActivity.class);
        assertTrue(Robolectric.buildActivity(PictureEditActivity.class, intent).setup().get().isFinishing());
    }
}
