/*
 * Resolves the app's launcher intent and checks that it names MainActivity, then builds that
 * activity and checks the face banner with its loaded corner animation and the six home buttons
 * with their labels.
 */
package com.module.main.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import camera.photo.beauty.editor.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsTheHomeAndItsButtons() throws Exception {
        // setPackage limits the resolution to this app's own launcher entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);

        // The class the resolver named is built, rather than MainActivity directly, so the
        // manifest route is what gets tested.
        Activity home = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
        android.view.ViewGroup banner = home.findViewById(R.id.home_face_banner);
        assertTrue(banner.isShown());
        // The corner animation is taken as the banner's second child, so the cast depends on that
        // order.
        com.airbnb.lottie.LottieAnimationView corner = (com.airbnb.lottie.LottieAnimationView) banner.getChildAt(1);
        // Polls up to 100 × 20 ms, about 2 s, idling the looper so that the loaded composition is
        // delivered.
        for (int i = 0; i < 100 && corner.getComposition() == null; i++) { // read in the background
            Thread.sleep(20);
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        assertTrue(corner.getComposition() != null); // the corner's animation
        int[] buttons = {R.id.home_camera, R.id.home_face, R.id.home_photos, R.id.home_edit,
                R.id.home_collage, R.id.home_store};
        String[] labels = {"Camera", "Face", "Photos", "Edit", "Collage", "Store"};
        // buttons and labels are matched by index.
        for (int i = 0; i < buttons.length; i++) {
            View button = home.findViewById(buttons[i]);
            // A width above zero shows that the button went through layout, not just inflation.
            assertTrue(labels[i], button.isShown() && button.getWidth() > 0);
            assertEquals(labels[i], labelOf(button));
        }
    }

    /**
     * Returns the text of the button's first TextView child, or null if it has none, so the
     * assertion then fails with the label as its message.
     */
    private static String labelOf(View button) {
        android.view.ViewGroup group = (android.view.ViewGroup) button;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) {
                return ((TextView) group.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
