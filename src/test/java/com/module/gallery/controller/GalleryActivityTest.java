/*
 * Drives the gallery screen under Robolectric through each way it is entered: the home's buttons,
 * the face camera's album button, a template launch, and another app's ACTION_GET_CONTENT request.
 * Each test registers a media provider, adds photo rows through MediaStoreHelper, builds the
 * gallery from the intent that the previous screen recorded, and idles the main looper so the
 * photo grid has children. It then taps cells and checks what the gallery starts, returns or
 * toasts. The photo grid is reached as the view pager's first child, so every test depends on that
 * layout.
 */
package com.module.gallery.controller;

import static host.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.collage.activity.CollageActivity;
import com.module.edit.bean.MediaBean;
import com.module.edit.controller.PictureEditActivity;
import com.module.edit.controller.PicturePreviewActivity;
import com.module.db.DbManager;
import com.module.face.controller.ChooseEthnicityActivity;
import com.module.store.LocalResManager;
import com.module.template.activity.TemplateActivity;
import com.module.main.controller.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import camera.photo.beauty.editor.R;
import host.CameraDevice;
import host.Pictures;
import host.Taps;
import unnamed.MediaStoreHelper;

/**
 * Native graphics mode gives real Bitmap encoding and pixels, which the JPEG photos written by
 * addPhoto need.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class GalleryActivityTest {

    /** The home's button opens the gallery, with the phone's photos in it. */
    private static Activity openFromHome(int button, int photos) {
        // The provider is registered before any row is inserted, so that MediaStore inserts and
        // queries resolve to it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < photos; i++) {
            // Only a media row is made here and no file is written. With photos = 4 the rows are
            // 0.jpg to 3.jpg with timestamps 1000 to 1003.
            MediaStoreHelper.insertImage(home, new File("/sdcard/DCIM/Camera/" + i + ".jpg"), "image/jpeg", 1000 + i, null, 0, 4, 3);
        }
        home.findViewById(button).performClick();
        // The gallery is built from the intent the home recorded on the click, so whatever extras
        // that button set reach it.
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Idling lets posted loading work finish, so that the cells exist before callers use
        // getChildAt.
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    private static RecyclerView photos(Activity gallery) {
        // The cast assumes that the pager's first attached child is the photos grid, so a change
        // in page order breaks every test here.
        return (RecyclerView) ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.gallery_view_pager)).getChildAt(0);
    }

    @Test
    public void aPhotoTappedInThePhotosModeIsPreviewed() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unlike openFromHome's bare rows, this photo is a real JPEG file, so the preview can
        // decode it and show a drawable.
        addPhoto(home, "Camera", true);
        home.findViewById(R.id.home_photos).performClick();
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        photos(gallery).getChildAt(0).performClick();
        Activity preview = Robolectric.buildActivity(PicturePreviewActivity.class,
                shadowOf(gallery).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) preview.findViewById(R.id.preview_image)).getDrawable());
        assertEquals(View.GONE, preview.findViewById(R.id.preview_empty).getVisibility());
    }

    @Test
    public void theAlbumsAreListedWithTheirCountsAndATappedOneShowsItsPhotos() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two photos in Camera and one in Trip give the album labels "Camera (2)" and "Trip (1)"
        // that are tapped and checked below.
        addPhoto(home, "Camera", false);
        addPhoto(home, "Trip", false);
        addPhoto(home, "Camera", true);
        home.findViewById(R.id.home_photos).performClick();
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        tap(gallery.getWindow().getDecorView(), "Albums");
        assertNotNull(Taps.shown(gallery.getWindow().getDecorView(), "Trip (1)"));
        tap(gallery.getWindow().getDecorView(), "Camera (2)");
        ShadowLooper.idleMainLooper();
        // The sub container's first child is the opened album's grid, and its two children match
        // Camera's two photos.
        assertEquals(2, ((RecyclerView) ((ViewGroup) gallery.findViewById(R.id.gallery_sub_container)).getChildAt(0)).getChildCount());
    }

    /** A photo on the phone, in an album (its folder): a blue wall, with a face on it or without. */
    private static void addPhoto(Activity home, String album, boolean withFace) throws Exception {
        // Each album is a folder under the cache directory named after it.
        Bitmap photo = Pictures.photo(withFace);
        File folder = new File(home.getCacheDir(), album);
        folder.mkdirs();
        // createTempFile picks a unique name, so several photos can share one album folder.
        File file = File.createTempFile("photo", ".jpg", folder);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The current time as the timestamp makes the latest added photo the newest, which the
        // face test relies on when it taps the first cell.
        MediaStoreHelper.insertImage(home, file, "image/jpeg", System.currentTimeMillis(), null, 0, 120, 160);
    }

    /** The face camera, opened from the home, and the gallery that its album button opens. */
    private static Intent faceCameraAlbum(Activity home) throws Exception {
        // The camera device is set up before the camera screen is built from the home's intent.
        CameraDevice.install();
        home.findViewById(R.id.home_face).performClick();
        Activity camera = Robolectric.buildActivity(CameraPreviewActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        camera.findViewById(R.id.ibtn_album_gallery).performClick();
        ShadowLooper.idleMainLooper();
        // The returned intent carries the face mode, and the caller builds two galleries from it.
        return shadowOf(camera).getNextStartedActivity();
    }

    @Test
    public void theFaceCameraAlbumHandsOnAPhotoWithOneFaceAndRefusesOneWithout() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Camera and storage permissions are granted before the face camera is opened.
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        addPhoto(home, "Camera", false);
        Intent faceMode = faceCameraAlbum(home);
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, faceMode).setup().get();
        ShadowLooper.idleMainLooper();
        photos(gallery).getChildAt(0).performClick();
        // This waits up to 200 × 20 ms, about 4 s, for a toast, idling the looper each round so
        // that results posted from other threads are delivered.
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(gallery.getString(R.string.face_discern_for_gallery_select), ShadowToast.getTextOfLatestToast());
        // A photo without a face must start nothing.
        assertNull(shadowOf(gallery).getNextStartedActivity());

        addPhoto(home, "Camera", true);
        // The gallery is rebuilt from the same intent so that its grid includes the face photo
        // just added.
        gallery = Robolectric.buildActivity(GalleryActivity.class, faceMode).setup().get();
        ShadowLooper.idleMainLooper();
        photos(gallery).getChildAt(0).performClick(); // the newest
        Intent next = null;
        // This polls in the same way for the started activity.
        for (int i = 0; i < 200 && (next = shadowOf(gallery).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(ChooseEthnicityActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theTemplateModeTakesAsManyPhotosAsItsTemplateHoldsThenOpensIt() {
        // Clearing the template table lets the trio package be added from an empty state.
        DbManager.getInstance().getDaoSession().getTemplateDao().deleteAll();
        LocalResManager.getInstance().addResource(LocalResManager.ResType.TEMPLATE,
                new File("target/packages/template_trio.apk").getAbsolutePath());
        // This gallery serves only as the launching context, and its four rows stay in the
        // provider for the template gallery.
        Activity caller = openFromHome(R.id.home_photos, 4);
        // The empty list means that no photo starts out chosen.
        GalleryActivity.launchTemplate(caller, "com.res.template.trio", new java.util.ArrayList<>());
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        // Four distinct cells are tapped against a template of three slots, so the fourth tap is
        // refused with the toast checked next.
        for (int i = 0; i < 4; i++) {
            photos(gallery).getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("No more than 3 photos", ShadowToast.getTextOfLatestToast());
        // With three chosen, OK opens the template screen.
        gallery.findViewById(R.id.select_ok).performClick();
        Intent template = shadowOf(gallery).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), template.getComponent().getClassName());
    }

    @Test
    public void aPictureAskedForByAnotherAppComesBackAsTheResult() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        MediaStoreHelper.insertImage(home, new File("/sdcard/DCIM/Camera/0.jpg"), "image/jpeg", 1000, null, 0, 4, 3);
        Activity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")).setup().get();
        ShadowLooper.idleMainLooper();
        photos(gallery).getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The result Uri is resolved back through the provider's DATA column to prove that it
        // names the tapped row.
        assertEquals("/sdcard/DCIM/Camera/0.jpg", queryPath(gallery, shadowOf(gallery).getResultIntent().getData()));
    }

    /**
     * Reads the DATA column of the first row the Uri returns, and try-with-resources closes the
     * cursor.
     */
    private static String queryPath(Activity activity, android.net.Uri uri) {
        try (android.database.Cursor row = activity.getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    @Test
    public void aPhotoTappedInTheEditModeIsEdited() {
        // The edit button's gallery is opened over a single row, 0.jpg.
        Activity gallery = openFromHome(R.id.home_edit, 1);
        photos(gallery).getChildAt(0).performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(PictureEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor receives the tapped photo as a MediaBean under "key_media".
        assertEquals("/sdcard/DCIM/Camera/0.jpg", edit.<MediaBean>getParcelableExtra("key_media").path);
    }

    @Test
    public void theCollageModeCountsItsChoiceAndStopsAtTwelve() {
        // The collage mode shows the selection bar from the start.
        Activity gallery = openFromHome(R.id.home_collage, 1);
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.media_select_content).getVisibility());
        // The same cell is tapped 13 times, so one photo can be chosen repeatedly. Taps 1 to 12
        // are counted and the 13th is refused with a toast.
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
