package com.module.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.module.edit.controller.PictureEditActivity;
import com.module.face.controller.ChooseEthnicityActivity;
import com.module.main.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import camera.photo.beauty.editor.R;
import host.CameraDevice;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPreviewActivityTest {

    /** A face on a blue wall, as the camera sees it. */
    private static Bitmap face() {
        Bitmap scene = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        scene.eraseColor(Color.rgb(60, 120, 220));
        new android.graphics.Canvas(scene).drawOval(35, 40, 85, 105, paint(Color.rgb(240, 200, 160)));
        return scene;
    }

    private static android.graphics.Paint paint(int colour) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(colour);
        return paint;
    }

    /** The home's button opens the camera, which the phone runs for a while. */
    private static Activity openFromHome(int button) throws InterruptedException {
        CameraDevice.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        Activity camera = Robolectric.buildActivity(CameraPreviewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        run(camera, 10);
        return camera;
    }

    private static void run(Activity screen, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            CameraDevice.run(screen.getWindow().getDecorView(), face());
            Thread.sleep(30);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void theShutterShowsThePhotoThatGoesOnToTheEditor() throws Exception {
        Activity camera = openFromHome(R.id.home_camera);
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        run(camera, 10);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_done_view).getVisibility());
        camera.findViewById(R.id.camera_done_edit).performClick();
        Intent edit = shadowOf(camera).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(PictureEditActivity.class, edit).setup().get()
                .findViewById(R.id.edit_picture));
    }

    @Test
    public void theFaceCameraHandsTheScannedFaceToTheFaceStudio() throws Exception {
        Activity camera = openFromHome(R.id.home_face);
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        run(camera, 40);
        Intent studio = shadowOf(camera).getNextStartedActivity();
        assertEquals(ChooseEthnicityActivity.class.getName(), studio.getComponent().getClassName());
    }

    @Test
    public void aCaptureForAnotherAppWritesThePhotoWhereAskedAndReturnsAThumbnail() throws Exception {
        CameraDevice.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        java.io.File output = java.io.File.createTempFile("capture", ".jpg");
        Intent capture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(output));
        Activity camera = Robolectric.buildActivity(CameraPreviewActivity.class, capture).setup().get();
        run(camera, 10);
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        run(camera, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Bitmap thumbnail = shadowOf(camera).getResultIntent().getParcelableExtra("data");
        assertEquals(128, thumbnail.getWidth());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(output.getPath()));
    }
}
