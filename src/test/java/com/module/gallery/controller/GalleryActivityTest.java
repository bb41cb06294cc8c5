package com.module.gallery.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.module.collage.activity.CollageActivity;
import com.module.edit.controller.PicturePreviewActivity;
import com.module.main.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import camera.photo.beauty.editor.R;
import unnamed.MediaStoreHelper;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    /** The home's button opens the gallery, with the phone's photos in it. */
    private static Activity openFromHome(int button, int photos) {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < photos; i++) {
            MediaStoreHelper.insertImage(home, new File("/sdcard/DCIM/Camera/" + i + ".jpg"), "image/jpeg", 1000 + i, null, 0, 4, 3);
        }
        home.findViewById(button).performClick();
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    private static RecyclerView photos(Activity gallery) {
        return (RecyclerView) ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.gallery_view_pager)).getChildAt(0);
    }

    @Test
    public void aPhotoTappedInThePhotosModeIsPreviewed() {
        Activity gallery = openFromHome(R.id.home_photos, 2);
        photos(gallery).getChildAt(0).performClick();
        Intent preview = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PicturePreviewActivity.class.getName(), preview.getComponent().getClassName());
    }

    @Test
    public void theCollageModeCountsItsChoiceAndStopsAtTwelve() {
        Activity gallery = openFromHome(R.id.home_collage, 1);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.media_select_content).getVisibility());
        for (int i = 0; i < 13; i++) {
            photos(gallery).getChildAt(0).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("12 chosen", ((TextView) gallery.findViewById(R.id.select_count_tips)).getText().toString());
        assertEquals("No more than 12 photos", ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.select_ok).performClick();
        Intent collage = shadowOf(gallery).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), collage.getComponent().getClassName());
    }
}
