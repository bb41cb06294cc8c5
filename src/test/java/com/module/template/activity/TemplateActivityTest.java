/*
 * Opens the template screen for the trio template with solid-colour photos made by
 * CollageActivityTest. It checks the pixels in each slot, the save action, and replacing a slot's
 * photo. openTrio empties the template table and adds the trio package. It then starts
 * TemplateActivity from a bare activity and builds it from the recorded intent, so each test
 * starts from one installed template.
 */
package com.module.template.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.providers.media.MediaProvider;
import com.module.collage.activity.CollageActivityTest;
import com.module.db.DbManager;
import com.module.share.controller.ShareActivity;
import com.module.store.LocalResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import camera.photo.beauty.editor.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateActivityTest {

    private static final String TRIO = "com.res.template.trio";

    private static Activity openTrio(int... colours) throws Exception {
        DbManager.getInstance().getDaoSession().getTemplateDao().deleteAll();
        LocalResManager.getInstance().addResource(LocalResManager.ResType.TEMPLATE,
                new File("target/packages/template_trio.apk").getAbsolutePath());
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        // Each colour becomes one photo, so the number of arguments sets how many photos the
        // template receives.
        TemplateActivity.start(gallery, CollageActivityTest.photos(colours), TRIO);
        return Robolectric.buildActivity(TemplateActivity.class, shadowOf(gallery).getNextStartedActivity()).setup().get();
    }

    @Test
    public void thePhotosFillTheFrameSlotsAndTheResultIsShared() throws Exception {
        // The media provider is registered for this test because it also saves the result.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity template = openTrio(Color.RED, Color.GREEN, Color.BLUE);
        Bitmap result = ((BitmapDrawable) ((ImageView) template.findViewById(R.id.template_image)).getDrawable()).getBitmap();
        // The sample points show where each slot lies. At width/2 and height/4 the top half's
        // centre is red, at width/4 and 3·height/4 the lower left is green, and at 3·width/4 and
        // 3·height/4 the lower right is blue.
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 2, result.getHeight() / 4));
        assertEquals(Color.GREEN, result.getPixel(result.getWidth() / 4, result.getHeight() * 3 / 4));
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() * 3 / 4, result.getHeight() * 3 / 4));

        template.findViewById(R.id.edit_top_bar_save).performClick();
        assertEquals(ShareActivity.class.getName(), shadowOf(template).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedSlotTakesAnotherPhotoFromTheGallery() throws Exception {
        Activity template = openTrio(Color.RED, Color.GREEN, Color.BLUE);
        // A tap at 0.5, 0.3 of the image falls in the top slot, which holds the red photo.
        CollageActivityTest.tapAt(template.findViewById(R.id.template_image), 0.5f, 0.3f);
        // The gallery answers the slot-change request with a yellow photo, which then fills the
        // top slot.
        CollageActivityTest.galleryAnswers(template, "is_for_template_change", Color.YELLOW);
        Bitmap result = ((BitmapDrawable) ((ImageView) template.findViewById(R.id.template_image)).getDrawable()).getBitmap();
        assertEquals(Color.YELLOW, result.getPixel(result.getWidth() / 2, result.getHeight() / 4));
    }

    @Test
    public void fewerPhotosThanTheTemplateTakesCloseIt() throws Exception {
        // Two photos for a template of three slots make the screen finish at once.
        assertTrue(openTrio(Color.RED, Color.GREEN).isFinishing());
    }
}
