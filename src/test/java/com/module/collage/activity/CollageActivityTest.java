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

    private static Bitmap shown(Activity collage) {
        return ((BitmapDrawable) ((ImageView) collage.findViewById(R.id.collage_image)).getDrawable()).getBitmap();
    }

    @Test
    public void photosAreLaidOutReshapedBorderedAndSavedThenShared() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        CollageActivity.startForResult(gallery, photos(Color.RED, Color.BLUE), 1);
        Intent intent = shadowOf(gallery).getNextStartedActivityForResult().intent;
        Activity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();

        Bitmap square = shown(collage);
        assertEquals(square.getWidth(), square.getHeight());
        assertEquals(Color.RED, square.getPixel(square.getWidth() / 4, square.getHeight() / 2));
        assertEquals(Color.BLUE, square.getPixel(square.getWidth() * 3 / 4, square.getHeight() / 2));
        assertEquals(Color.WHITE, square.getPixel(square.getWidth() / 2, square.getHeight() / 2));

        collage.findViewById(R.id.ratio).performClick();
        assertNotEquals(shown(collage).getWidth(), shown(collage).getHeight());

        collage.findViewById(R.id.collage_func_border).performClick();
        ((SeekBar) collage.findViewById(R.id.border_seek_bar)).setProgress(0);
        Bitmap noBorder = shown(collage);
        assertEquals(Color.RED, noBorder.getPixel(2, 2));

        collage.findViewById(R.id.edit_top_bar_save).performClick();
        Intent share = shadowOf(collage).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        MediaBean saved = share.getParcelableExtra("key_media");
        assertTrue(new File(saved.path).length() > 0);
    }

    @Test
    public void backInABarGivesBackItsBorderAndBackOnTheScreenHandsThePhotosBack() throws Exception {
        Intent intent = new Intent().putParcelableArrayListExtra("select_path_list", photos(Color.RED));
        Activity collage = Robolectric.buildActivity(CollageActivity.class, intent).setup().get();
        collage.findViewById(R.id.collage_func_border).performClick();
        ((SeekBar) collage.findViewById(R.id.border_seek_bar)).setProgress(0);
        assertEquals(Color.RED, shown(collage).getPixel(2, 2));
        collage.onBackPressed();
        assertEquals(Color.WHITE, shown(collage).getPixel(2, 2));
        assertEquals(android.view.View.VISIBLE, collage.findViewById(R.id.collage_functions).getVisibility());
        collage.onBackPressed();
        assertTrue(collage.isFinishing());
        assertEquals(1, shadowOf(collage).getResultIntent().getParcelableArrayListExtra("select_path_list").size());
    }
}
