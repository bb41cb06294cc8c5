/*
 * Tests the collage screen with native graphics, so bitmaps hold real pixels that can be sampled.
 * photos writes one single-colour PNG per colour to a temp file and wraps each as a MediaBean;
 * PictureEditActivityTest reuses it. Assertions sample the bitmap shown in collage_image. The
 * tests cover a two-photo layout, the ratio change, border removal, and saving that starts
 * ShareActivity. They also cover replacing a tapped cell's photo and adding a photo through
 * simulated gallery results, plus two levels of back handling.
 */
package com.module.collage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.android.providers.media.MediaProvider;
import com.module.edit.bean.MediaBean;
import com.module.share.controller.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import camera.photo.beauty.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageActivityTest {

    /** Photos of one colour each, as the gallery hands them over. */
    public static ArrayList<MediaBean> photos(int... colours) throws Exception {
        ArrayList<MediaBean> media = new ArrayList<>();
        for (int colour : colours) {
            // A solid 60 x 40 ARGB_8888 picture saved as PNG, which is lossless, so pixels in the
            // collage can be compared with exact colour equality.
            Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colour);
            File file = File.createTempFile("photo", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            MediaBean bean = new MediaBean();
            bean.uri = Uri.fromFile(file);
            bean.mimeType = "image/png";
            media.add(bean);
        }
        return media;
    }

    /**
     * Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static Bitmap shown(Activity collage) {
        return ((BitmapDrawable) ((ImageView) collage.findViewById(R.id.collage_image)).getDrawable()).getBitmap();
    }

    @Test
    public void photosAreLaidOutReshapedBorderedAndSavedThenShared() throws Exception {
        // Registers MediaProvider under the "media" authority, which the save step at the end of
        // this test relies on.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        // The started intent is taken from the gallery's shadow (request code 1) and used to build
        // CollageActivity, so the extras pass through the real start path.
        CollageActivity.startForResult(gallery, photos(Color.RED, Color.BLUE), 1);
        Intent intent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Activity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();

        // Two photos start out on a square. On a 600-pixel-wide result, x = 150 lies in the red
        // left cell, x = 450 in the blue right cell, and x = 300 on the white border between them.
        Bitmap square = shown(collage);
        assertEquals(square.getWidth(), square.getHeight());
        assertEquals(Color.RED, square.getPixel(square.getWidth() / 4, square.getHeight() / 2));
        assertEquals(Color.BLUE, square.getPixel(square.getWidth() * 3 / 4, square.getHeight() / 2));
        assertEquals(Color.WHITE, square.getPixel(square.getWidth() / 2, square.getHeight() / 2));

        collage.findViewById(R.id.ratio).performClick();
        // One click on the ratio control makes the collage non-square.
        assertNotEquals(shown(collage).getWidth(), shown(collage).getHeight());

        collage.findViewById(R.id.collage_func_border).performClick();
        ((SeekBar) collage.findViewById(R.id.border_seek_bar)).setProgress(0);
        // With the border set to 0, the corner pixel (2, 2) shows the red photo instead of a white
        // border.
        Bitmap noBorder = shown(collage);
        assertEquals(Color.RED, noBorder.getPixel(2, 2));

        // Saving starts ShareActivity with the saved MediaBean under "key_media", and the file it
        // points to must be non-empty.
        collage.findViewById(R.id.edit_top_bar_save).performClick();
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        MediaBean saved = share.getParcelableExtra("key_media");
        assertTrue(new File(saved.path).length() > 0);
    }

    /** A finger's tap on the view at a share of its width and height. */
    public static void tapAt(android.view.View view, float x, float y) {
        // Both events share one timestamp, and the position is a fraction of the view's size: x =
        // 0.25 on a 400-pixel-wide view gives 100. The looper is idled afterwards so any handling
        // posted by the tap runs.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * x, view.getHeight() * y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, view.getWidth() * x, view.getHeight() * y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The gallery's answer to the screen's last request: the photo of this colour. */
    public static void galleryAnswers(Activity screen, String mode, int colour) throws Exception {
        // Takes the screen's last request for a result, checks that the given mode flag is set on
        // it, and delivers RESULT_OK with one new photo of the colour under "change_media_bean".
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertTrue(asked.getBooleanExtra(mode, false));
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra("change_media_bean", photos(colour).get(0)));
    }

    @Test
    public void aTappedCellTakesAnotherPhotoAndAnAddedPhotoGetsACell() throws Exception {
        // Built directly with the "select_path_list" extra rather than through startForResult.
        Intent intent = new Intent().putParcelableArrayListExtra("select_path_list", photos(Color.RED, Color.BLUE));
        Activity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        // Taps at a quarter of the width and half the height, inside the left, red cell.
        tapAt(collage.findViewById(R.id.collage_image), 0.25f, 0.5f);
        galleryAnswers(collage, "is_for_collage", Color.YELLOW);
        Bitmap changed = shown(collage);
        // Only the left cell is sampled, and it must now be yellow.
        assertEquals(Color.YELLOW, changed.getPixel(changed.getWidth() / 4, changed.getHeight() / 2));

        collage.findViewById(R.id.collage_func_add).performClick();
        galleryAnswers(collage, "is_for_add", Color.GREEN);
        // Samples every 8th pixel in both directions and only checks that yellow, blue and green
        // all appear somewhere; it does not locate the cells.
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        Bitmap added = shown(collage);
        for (int y = 0; y < added.getHeight(); y += 8) {
            for (int x = 0; x < added.getWidth(); x += 8) {
                colours.add(added.getPixel(x, y));
            }
        }
        assertTrue(colours.containsAll(java.util.List.of(Color.YELLOW, Color.BLUE, Color.GREEN)));
    }

    @Test
    public void backInABarGivesBackItsBorderAndBackOnTheScreenHandsThePhotosBack() throws Exception {
        Intent intent = new Intent().putParcelableArrayListExtra("select_path_list", photos(Color.RED));
        Activity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        collage.findViewById(R.id.collage_func_border).performClick();
        ((SeekBar) collage.findViewById(R.id.border_seek_bar)).setProgress(0);
        // The border bar is open with the border set to 0, so the corner shows the red photo.
        assertEquals(Color.RED, shown(collage).getPixel(2, 2));
        // The first back closes the bar and gives back the border, so the corner is white again
        // and the function bar is visible.
        collage.onBackPressed();
        assertEquals(Color.WHITE, shown(collage).getPixel(2, 2));
        assertEquals(android.view.View.VISIBLE, collage.findViewById(R.id.collage_functions).getVisibility());
        // The second back finishes the screen, and its result carries the one photo under
        // "select_path_list".
        collage.onBackPressed();
        assertTrue(collage.isFinishing());
        assertEquals(1, shadowOf(collage).getResultIntent().getParcelableArrayListExtra("select_path_list").size());
    }
}
