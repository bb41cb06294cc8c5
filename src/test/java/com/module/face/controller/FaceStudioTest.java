/*
 * Tests the face-ageing flow against a local FaceMergeServer that is started before each test on
 * the port of face_merge_url and stopped after it. Native graphics give real pixels: photo(true)
 * is the picture the tests age, and photo(false) is the one the last test treats as faceless.
 * Results are judged at one fixed pixel of the shown image, with near allowing for JPEG loss.
 * ChooseEthnicityActivity checks the choices and passes a MergeBean to GrowOldActivity, which
 * shows the result and compares it with the original. Further tests cover cached results, saving
 * through the share dialog to ShareActivity's send chooser, and the error dialog that reopens the
 * camera.
 */
package com.module.face.controller;

import static host.Pictures.SKIN;
import static host.Pictures.photo;
import static host.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.face.bean.MergeBean;
import com.module.share.controller.ShareActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import camera.photo.beauty.editor.R;
import server.FaceMergeServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceStudioTest {

    private FaceMergeServer server;

    @Before
    public void startService() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The port comes from face_merge_url so the app's requests reach this server; the 10 is
        // passed through as given.
        server = new FaceMergeServer(Uri.parse(RuntimeEnvironment.getApplication()
                .getString(R.string.face_merge_url)).getPort(), 10).start();
    }

    @After
    public void stopService() {
        server.stop();
    }

    private interface Condition {
        boolean holds();
    }

    /**
     * Polls at most 300 times with 20 ms sleeps, about 6 seconds, idling the main looper each
     * round; it returns silently if the condition never holds.
     */
    private static void settle(Condition done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.holds(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Whether two colours are the same but for a JPEG's loss. */
    private static boolean near(int one, int other) {
        // Sums the absolute red, green and blue differences and ignores alpha. For example, (200,
        // 150, 120) and (205, 146, 118) differ by 5 + 4 + 2 = 11, which is under 24, so they count
        // as near.
        return Math.abs(Color.red(one) - Color.red(other)) + Math.abs(Color.green(one) - Color.green(other))
                + Math.abs(Color.blue(one) - Color.blue(other)) < 24;
    }

    private static int faceCentre(Activity studio) {
        ImageView shown = studio.findViewById(R.id.image_view);
        // Samples the fixed pixel (60, 72) of the displayed bitmap; the tests treat a change there
        // as the face having changed. It assumes the view holds a BitmapDrawable.
        return ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(60, 72);
    }

    /**
     * Skips the choice screen: it sets the source bitmap statically and passes a MergeBean with
     * gender male and ethnicity white.
     */
    private static GrowOldActivity studio(Bitmap photo) {
        MergeBean merge = new MergeBean();
        merge.setGender("male");
        merge.setEthnicity("white");
        GrowOldActivity.setSourceBitmap(photo);
        return Robolectric.buildActivity(GrowOldActivity.class,
                new Intent().putExtra("key_merge", merge)).setup().get();
    }

    @Test
    public void theChoicesAreAskedForThenTheStudioShowsTheFaceAgedAndComparesIt() throws Exception {
        // The picture is handed over through a static setter before the activity is created.
        ChooseEthnicityActivity.setPendingBitmap(photo(true));
        Activity choose = Robolectric.buildActivity(ChooseEthnicityActivity.class).setup().get();
        View root = choose.getWindow().getDecorView();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS); // the lists come in
        View card = choose.findViewById(R.id.item_ethnicity_parent);
        assertEquals(card.getWidth() / 3f, card.getHeight(), 1); // its 3:1 ratio
        // Confirming with nothing chosen asks for a gender first; after Male it asks for an
        // ethnicity; after White it starts the next screen.
        choose.findViewById(R.id.choose_eth_confirm_btn).performClick();
        assertEquals(choose.getString(R.string.hint_no_gender), ShadowToast.getTextOfLatestToast());
        tap(root, "Male");
        choose.findViewById(R.id.choose_eth_confirm_btn).performClick();
        assertEquals(choose.getString(R.string.hint_no_ethnicity), ShadowToast.getTextOfLatestToast());
        tap(root, "White");
        choose.findViewById(R.id.choose_eth_confirm_btn).performClick();
        Intent next = shadowOf(choose).getNextStartedActivity();
        MergeBean merge = next.getParcelableExtra("key_merge");
        // The tapped labels are capitalised, but the MergeBean carries lower-case values.
        assertEquals("male", merge.getGender());
        assertEquals("white", merge.getEthnicity());

        Activity studio = Robolectric.buildActivity(GrowOldActivity.class, next).setup().get();
        int skin = SKIN;
        // Waits until the sampled pixel is no longer skin-coloured, which means the aged result is
        // shown.
        settle(() -> !near(faceCentre(studio), skin));
        int aged = faceCentre(studio);
        assertFalse(near(skin, aged));
        View contrast = studio.findViewById(R.id.contrast_view);
        // Pressing the contrast view shows the original while it is held, and releasing it shows
        // the aged result again.
        long now = SystemClock.uptimeMillis();
        contrast.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(near(skin, faceCentre(studio)));
        contrast.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertTrue(near(aged, faceCentre(studio)));
    }

    @Test
    public void aResultShownBeforeComesFromTheCacheAndTheSavedOneIsShared() throws Exception {
        GrowOldActivity studio = studio(photo(true));
        int skin = SKIN;
        settle(() -> !near(faceCentre(studio), skin));
        int aged = faceCentre(studio);
        View root = studio.getWindow().getDecorView();
        server.stop(); // a result that is not cached would now fail; stopping again is harmless
        // With the server down, switching to the original and back to age 60 must reproduce both
        // colours.
        tap(root, studio.getString(R.string.face_origin));
        assertTrue(near(skin, faceCentre(studio)));
        tap(root, studio.getString(R.string.age_60));
        assertTrue(near(aged, faceCentre(studio)));
        // No dialog has been shown by this point.
        assertNull(ShadowDialog.getLatestDialog());

        // Saving opens a dialog; once it is dismissed and the looper idled, ShareActivity is
        // started.
        studio.findViewById(R.id.edit_top_bar_save).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog share = ShadowDialog.getLatestDialog();
        share.dismiss();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(studio).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), next.getComponent().getClassName());
        Activity shareScreen = Robolectric.buildActivity(ShareActivity.class, next).setup().get();
        // The share button starts a chooser whose EXTRA_INTENT is an ACTION_SEND carrying a
        // stream.
        shareScreen.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(shareScreen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aPhotoWithoutAFaceEndsInTheUnusablePhotoDialogThatReopensTheFaceCamera() throws Exception {
        GrowOldActivity studio = studio(photo(false));
        studio.findViewById(R.id.edit_top_bar_save).performClick(); // nothing to save: it does nothing
        // Waits for the dialog the faceless photo leads to; its positive button starts
        // CameraPreviewActivity.
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog error = ShadowDialog.getLatestDialog();
        error.findViewById(R.id.dialog_positive).performClick();
        Intent camera = shadowOf(studio).getNextStartedActivity();
        assertEquals(CameraPreviewActivity.class.getName(), camera.getComponent().getClassName());
        // The camera is asked for ui mode 1.
        assertEquals(1, camera.getIntExtra(CameraPreviewActivity.uiModeKey, -1));
        // Masks the flags so only FLAG_ACTIVITY_CLEAR_TOP is checked, whatever other flags are
        // set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
}
