/*
 * Robolectric tests that drive the camera screen through its user paths, with frames supplied by a
 * fake camera device. The screen is opened from the home screen or by an intent, and the main
 * looper is run in rounds. openFromHome and run are the shared setup: openFromHome installs the
 * fake device, grants permissions, follows the home button's intent and then pumps frames. chain
 * and device read the renderer's filters and the open camera's parameters by reflection, and
 * focusAreaOfATap sends a touch to the preview. Settings that tests change, such as the timer,
 * flash and preview kind, persist, so tests that depend on them set them first.
 */
package com.module.camera.controller;

import static host.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageLookupFilter;
import com.module.db.DbManager;
import com.module.edit.controller.PictureEditActivity;
import com.module.store.LocalResManager;
import com.module.face.controller.ChooseEthnicityActivity;
import com.module.main.controller.MainActivity;
import com.module.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import camera.photo.beauty.editor.R;
import host.CameraDevice;
import host.Pictures;
import server.ResourceServer;
import unnamed.BeautyFilter;
import unnamed.CameraSettings;
import unnamed.ControlKeys;
import unnamed.FilterManager;
import unnamed.LookupFilterGroup;
import unnamed.StoreConfig;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraPreviewActivityTest {

    /** The home's button opens the camera, which the phone runs for a while. */
    private static Activity openFromHome(int button) throws InterruptedException {
        // The fake device must be installed before any camera screen is built, or the screen would
        // open no camera.
        CameraDevice.install();
        // Permissions are granted before setup, so the screen opens the camera without asking; the
        // refused-permission test leaves this out on purpose.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(button).performClick();
        // The camera screen is built from the intent that the home button started, so it gets
        // whatever extras the home adds for that button.
        Activity camera = Robolectric.buildActivity(CameraPreviewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        run(camera, 10);
        return camera;
    }

    private static void run(Activity screen, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            // Each round hands the preview one frame of a fixed photo.
            CameraDevice.run(screen.getWindow().getDecorView(), Pictures.photo(true));
            // The sleep gives work off the main thread time to proceed, and idling the looper for
            // 100 ms then lets timed posts run. Ten rounds therefore cover about one second of
            // screen time.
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

    /** The kinds of the filters that the camera's renderer draws with, in their order. */
    private static List<Class<?>> chain(Activity camera) {
        // The field names gpuImage and cameraController are read by reflection, so renaming them
        // in the views breaks these tests.
        GPUImage renderer = ReflectionHelpers.getField(camera.findViewById(R.id.camera_view), "gpuImage");
        List<Class<?>> kinds = new ArrayList<>();
        for (GPUImageFilter filter : ((GPUImageFilterGroup) renderer.getFilter()).getMergedFilters()) {
            // Classes are compared rather than instances, in the order in which the renderer draws
            // them.
            kinds.add(filter.getClass());
        }
        return kinds;
    }

    @Test
    public void theChainIsBaseBeautyStickerAndFilterAndLevelOffTakesBeautyOut() throws Exception {
        // Both tables are emptied so the only local filter is the one added next, and the sticker
        // has to be downloaded.
        DbManager.getInstance().getDaoSession().getDynamicStickerDao().deleteAll();
        DbManager.getInstance().getDaoSession().getFilterDao().deleteAll();
        LocalResManager.getInstance().addResource(LocalResManager.ResType.FILTER,
                new java.io.File("target/packages/filter_warm.apk").getAbsolutePath());
        // The server listens on the port of SERVER_URL and serves files from target/packages, so
        // the catalogue and packages come from disk.
        ResourceServer server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(),
                new java.io.File("target/packages")).start();
        try {
            Activity camera = openFromHome(R.id.home_camera);
            View root = camera.getWindow().getDecorView();
            Class<?> base = FilterManager.ORIGINAL.filter.getClass();
            camera.findViewById(R.id.ibtn_beauty).performClick();
            // Beauty level 3 is chosen by its visible text.
            tap(root, "3");
            run(camera, 2);
            assertEquals(List.of(base, BeautyFilter.class), chain(camera));
            camera.onBackPressed();
            camera.findViewById(R.id.ibtn_filter).performClick();
            ((RecyclerView) camera.findViewById(R.id.rv_filter_title)).getChildAt(1).performClick();
            run(camera, 1);
            ((RecyclerView) camera.findViewById(R.id.rv_filter_content)).getChildAt(0).performClick();
            run(camera, 2);
            Class<?> warm = GPUImageLookupFilter.class;
            assertEquals(List.of(base, BeautyFilter.class, warm), chain(camera));
            camera.onBackPressed();
            camera.findViewById(R.id.ibtn_dynamisticker).performClick();
            run(camera, 20);
            // "Hat" is a sticker name from the served catalogue.
            tap(root, "Hat");
            // Waits up to 50 rounds for the download and load to add a fourth filter, which the
            // sticker group does ahead of the colour filter.
            for (int i = 0; i < 50 && chain(camera).size() < 4; i++) {
                run(camera, 1);
            }
            assertEquals(List.of(base, BeautyFilter.class, LookupFilterGroup.class, warm), chain(camera));
            camera.onBackPressed();
            camera.findViewById(R.id.ibtn_beauty).performClick();
            // Turning beauty off removes BeautyFilter while keeping the sticker and the colour
            // filter in place.
            tap(root, camera.getString(R.string.beauty_off));
            run(camera, 2);
            assertEquals(List.of(base, LookupFilterGroup.class, warm), chain(camera));
            camera.onBackPressed();
            camera.findViewById(R.id.ibtn_rotate_camera).performClick();
            run(camera, 5);
            assertEquals(List.of(base, LookupFilterGroup.class, warm), chain(camera)); // the camera restarted
        } finally {
            // The server is stopped in finally, so a failed assert does not leave the port held.
            server.stop();
        }
    }

    /** The phone's camera that the screen has open. */
    private static Camera.Parameters device(Activity camera) {
        CameraModes open = ReflectionHelpers.getField(camera.findViewById(R.id.camera_view), "cameraController");
        return open.getCamera().getParameters();
    }

    /** The focus area that a tap at these shares of the preview sets on the open camera. */
    private static Rect focusAreaOfATap(Activity camera, float shareX, float shareY) {
        View preview = camera.findViewById(R.id.camera_view);
        long now = SystemClock.uptimeMillis();
        // Only an up event is sent, because the preview focuses when a touch ends.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP,
                preview.getWidth() * shareX, preview.getHeight() * shareY, 0));
        return device(camera).getFocusAreas().get(0).rect;
    }

    @Test
    public void theTimerHoldsTheShutterAndTheFlashUntilItEnds() throws Exception {
        // The timer is set to off and the flash to index 0 first, so that one click on each gives
        // a known state.
        CameraSettings.setTimerMode(ControlKeys.TIMER_OFF.getIndex());
        CameraSettings.setFlashMode(0);
        Activity camera = openFromHome(R.id.home_camera);
        camera.findViewById(R.id.ibtn_flash).performClick();
        camera.findViewById(R.id.ibtn_timer).performClick();
        run(camera, 1);
        // One click from flash index 0 gives FLASH_MODE_ON.
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device(camera).getFlashMode());
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        run(camera, 10);
        // This flash click comes during the countdown and must not change the mode, which the last
        // assert checks.
        camera.findViewById(R.id.ibtn_flash).performClick();
        // After about one second the countdown is still running, so no photo is shown yet.
        assertEquals(View.GONE, camera.findViewById(R.id.camera_done_view).getVisibility());
        run(camera, 40);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_done_view).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_ON, device(camera).getFlashMode());
    }

    @Test
    public void aTapOnThePreviewFocusesTheCameraThereMirroredForTheFrontOne() throws Exception {
        Activity camera = openFromHome(R.id.home_camera);
        // The sensors lie a quarter turned: the preview's left to right is their top to bottom.
        assertEquals(new Rect(-300, 300, -100, 500), focusAreaOfATap(camera, 0.3f, 0.4f));
        camera.findViewById(R.id.ibtn_rotate_camera).performClick();
        run(camera, 10);
        // The front camera mirrors x, so the same tap centres the square at 200 instead of −200.
        assertEquals(new Rect(100, 300, 300, 500), focusAreaOfATap(camera, 0.3f, 0.4f));
    }

    @Test
    public void inTheSquareModeThePhotoIsCutSquare() throws Exception {
        Activity camera = openFromHome(R.id.home_camera);
        camera.findViewById(R.id.ibtn_size_mode).performClick();
        run(camera, 2);
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        run(camera, 10);
        android.widget.ImageView shown = camera.findViewById(R.id.camera_done_image);
        Bitmap photo = ((android.graphics.drawable.BitmapDrawable) shown.getDrawable()).getBitmap();
        // A delta of 1 allows for the rounding when the photo is cut square.
        assertEquals(photo.getWidth(), photo.getHeight(), 1); // to the pixel that the cut's rounding takes
    }

    @Test
    public void aCaptureFromTheLockScreenShowsOverItAndClosesWhenTheScreenGoesOff() throws Exception {
        CameraDevice.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity camera = Robolectric.buildActivity(CameraPreviewActivity.class,
                new Intent(android.provider.MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE)).setup().get();
        assertTrue((camera.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        // Once the screen goes off, the broadcast must finish the screen.
        camera.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aRefusedPermissionShowsTheTipsAndOpensNoCamera() throws Exception {
        CameraDevice.install();
        // No permissions are granted here, so setup asks for them; the test then answers every one
        // as denied.
        Activity camera = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(camera).getLastRequestedPermission();
        int[] refused = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(refused, android.content.pm.PackageManager.PERMISSION_DENIED);
        camera.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, refused);
        run(camera, 3);
        assertEquals(camera.getString(R.string.tips_of_camera_permission), ShadowToast.getTextOfLatestToast());
        // No camera controller is created when the permissions are refused.
        assertNull(ReflectionHelpers.getField(camera.findViewById(R.id.camera_view), "cameraController"));
    }

    @Test
    public void thePlainPreviewSettingPutsTheCameraOnThePlainSurface() throws Exception {
        Activity camera = openFromHome(R.id.home_camera);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.gl_surface_view).getVisibility());
        camera.findViewById(R.id.ibtn_setting).performClick();
        Activity settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(camera).getNextStartedActivity())
                .setup().get();
        // The preview setting persists, so the camera is opened again from the home screen to pick
        // it up.
        settings.findViewById(R.id.setting_surface_preview).performClick();
        settings.findViewById(R.id.setting_back).performClick();
        camera = openFromHome(R.id.home_camera);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.surface_view).getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.gl_surface_view).getVisibility());
        camera.findViewById(R.id.ibtn_beauty).performClick();
        tap(camera.getWindow().getDecorView(), "3"); // no renderer to take it; the camera goes on
        camera.onBackPressed();
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        run(camera, 10);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_done_view).getVisibility());
    }

    @Test
    public void theFaceCameraHandsTheScannedFaceToTheFaceStudio() throws Exception {
        Activity camera = openFromHome(R.id.home_face);
        View mask = camera.findViewById(R.id.face_top_mask);
        Bitmap drawn = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        // The mask view is drawn into an offscreen bitmap so that its alpha can be read pixel by
        // pixel. For a width of 1000, the pixel checked lies 400 above the centre, inside the
        // hole, whose top is 500 above.
        mask.draw(new android.graphics.Canvas(drawn));
        // the face's hole, as tall as the view is wide, is centred: it is cut near its top too
        assertTrue(android.graphics.Color.alpha(drawn.getPixel(mask.getWidth() / 2, mask.getHeight() / 2
                - mask.getWidth() * 2 / 5)) < android.graphics.Color.alpha(drawn.getPixel(mask.getWidth() / 2, 0)));
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        // About four seconds of rounds give the face scan time to finish and start the next
        // screen.
        run(camera, 40);
        Intent studio = shadowOf(camera).getNextStartedActivity();
        assertEquals(ChooseEthnicityActivity.class.getName(), studio.getComponent().getClassName());
    }

    @Test
    public void aCaptureForAnotherAppWritesThePhotoWhereAskedAndReturnsAThumbnail() throws Exception {
        CameraDevice.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The media provider is set up so the gallery query below has a provider to ask.
        Robolectric.setupContentProvider(com.android.providers.media.MediaProvider.class, "media");
        // A temporary file serves as EXTRA_OUTPUT, the place where the other app asks for the
        // photo to be written.
        java.io.File output = java.io.File.createTempFile("capture", ".jpg");
        Intent capture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(output));
        Activity camera = Robolectric.buildActivity(CameraPreviewActivity.class, capture).setup().get();
        run(camera, 10);
        camera.findViewById(R.id.ibtn_take_photo).performClick();
        run(camera, 10);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        Bitmap thumbnail = shadowOf(camera).getResultIntent().getParcelableExtra("data");
        // The thumbnail returned under "data" is expected to be 128 pixels wide.
        assertEquals(128, thumbnail.getWidth());
        assertNotNull(android.graphics.BitmapFactory.decodeFile(output.getPath()));
        try (android.database.Cursor gallery = camera.getContentResolver().query(
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, gallery.getCount()); // the photo is the other app's, not the gallery's
        }
    }
}
