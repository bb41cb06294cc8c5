/*
 * Drives the store screen against a local ResourceServer started before each test and stopped
 * after it, with all four resource tables emptied so that no item starts out downloaded. openStore
 * waits until the state text leaves the loading string. downloadAndUse taps a page and an item,
 * presses the dialog's button to download, waits for it to read "Use", presses it again, and
 * returns the intent the store recorded. Each test then checks what that intent opens, or what the
 * store shows.
 */
package com.module.store.activity;

import static host.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.module.camera.controller.CameraPreviewActivity;
import com.module.db.DbManager;
import com.module.edit.bean.MediaBean;
import com.module.gallery.controller.GalleryActivity;
import com.module.main.controller.MainActivity;
import com.module.store.LocalResManager;
import com.module.store.RewardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import camera.photo.beauty.editor.R;
import host.CameraDevice;
import host.Taps;
import server.ResourceServer;
import unnamed.StoreConfig;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private ResourceServer server;

    @Before
    public void startTheService() throws Exception {
        DbManager.getInstance().getDaoSession().getStickerDao().deleteAll();
        DbManager.getInstance().getDaoSession().getDynamicStickerDao().deleteAll();
        DbManager.getInstance().getDaoSession().getTemplateDao().deleteAll();
        DbManager.getInstance().getDaoSession().getFilterDao().deleteAll();
        // The port is taken from SERVER_URL, so the store's requests reach this server.
        server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(), new File("target/packages")).start();
    }

    @After
    public void stopTheService() {
        server.stop();
    }

    private static Activity openStore(Intent intent) throws InterruptedException {
        Activity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        // This polls up to 250 × 20 ms and returns even if the store is still loading, leaving the
        // caller's checks to fail.
        for (int i = 0; i < 250 && ((TextView) store.findViewById(R.id.store_state)).getText()
                .toString().equals(store.getString(R.string.store_loading)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return store;
    }

    private static Activity openFromHome(Activity home) throws InterruptedException {
        home.findViewById(R.id.home_store).performClick();
        return openStore(shadowOf(home).getNextStartedActivity());
    }

    /** A page's item tapped, its dialog's Download and then Use: what the store starts. */
    private static Intent downloadAndUse(Activity store, String page, String item) throws InterruptedException {
        tap(store.getWindow().getDecorView(), page);
        tap(store.getWindow().getDecorView(), item);
        // The latest dialog is the one opened by tapping the item.
        TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.download_btn);
        button.performClick();
        // The button's text turns to "Use" once the download has finished.
        for (int i = 0; i < 250 && !"Use".contentEquals(button.getText()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The second press acts as Use.
        button.performClick();
        return shadowOf(store).getNextStartedActivity();
    }

    @Test
    public void theHomeOpensTheStoreWithAPagePerCategory() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pages = openFromHome(home).findViewById(R.id.store_pager);
        // Five pages, with "Filters" at index 2.
        assertEquals(5, pages.getAdapter().getCount());
        assertEquals("Filters", pages.getAdapter().getPageTitle(2));

        // Starting the store with page 2 opens it on that page.
        StoreActivity.start(home, StoreActivity.EnterStoreType.EDIT, 2);
        Activity filters = openStore(shadowOf(home).getNextStartedActivity());
        assertEquals(2, ((ViewPager) filters.findViewById(R.id.store_pager)).getCurrentItem());
    }

    @Test
    public void aCameraStickerDownloadedAndUsedOpensTheCameraWithItChosen() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Activity store = openFromHome(home);
        Intent next = downloadAndUse(store, "Camera stickers", "Hat");
        // Using the item closes the store and sends a CLEAR_TOP intent toward the camera.
        assertTrue(store.isFinishing());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The camera device and its permissions are set up before the camera is built from the
        // store's intent.
        CameraDevice.install();
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View camera = Robolectric.buildActivity(CameraPreviewActivity.class, next).setup().get()
                .getWindow().getDecorView();
        // This polls until the "Hat" item is both shown and selected in the camera, which proves
        // that the downloaded sticker was chosen.
        for (int i = 0; i < 250 && (Taps.shown(camera, "Hat") == null || !Taps.shown(camera, "Hat").isSelected()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(Taps.shown(camera, "Hat").isSelected());
    }

    @Test
    public void anItemThatNeedsARewardStaysLockedWhenItsUnlockIsTapped() throws Exception {
        Activity store = openFromHome(Robolectric.buildActivity(MainActivity.class).setup().get());
        tap(store.getWindow().getDecorView(), "Camera stickers");
        tap(store.getWindow().getDecorView(), "Crown");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlock is pressed while no reward has been granted.
        dialog.findViewById(R.id.unlock_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The item stays locked: unlock is still shown, the download row is hidden, and the
        // package is not recorded as rewarded.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.unlock_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.download_layout).getVisibility());
        assertFalse(RewardManager.getInstance().isRewardedPkg("com.res.sticker.crown"));
    }

    @Test
    public void aPackageOnThePhoneIsDeletedFromTheMinePage() throws Exception {
        // The filter is added directly, so it is on the phone and listed on the Mine page.
        LocalResManager.getInstance().addResource(LocalResManager.ResType.FILTER,
                new File("target/packages/filter_warm.apk").getAbsolutePath());
        Activity store = openFromHome(Robolectric.buildActivity(MainActivity.class).setup().get());
        tap(store.getWindow().getDecorView(), "Mine");
        tap(store.getWindow().getDecorView(), "Filters");
        // Delete removes the package from the store and from the list shown.
        tap(store.getWindow().getDecorView(), "Delete");
        assertFalse(LocalResManager.getInstance().exists(LocalResManager.ResType.FILTER, "com.res.filter.warm"));
        assertNull(Taps.shown(store.getWindow().getDecorView(), "com.res.filter.warm"));
    }

    @Test
    public void withoutTheServiceTheStoreSaysSo() throws Exception {
        // Stopping the server before the store opens makes its load fail.
        server.stop();
        Activity store = openStore(new Intent().putExtra("key_kind", 0));
        assertEquals(store.getString(R.string.store_unreachable),
                ((TextView) store.findViewById(R.id.store_state)).getText().toString());
    }

    @Test
    public void aTemplateUsedGoesOnToTheGalleryWithThePhotosChosenThere() throws Exception {
        // One empty MediaBean stands as the photo already chosen.
        ArrayList<MediaBean> chosen = new ArrayList<>();
        chosen.add(new MediaBean());
        // A bare activity is enough as the caller, since only its recorded intent is used.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        StoreActivity.start(gallery, StoreActivity.EnterStoreType.HOME, 3, chosen);
        Intent next = downloadAndUse(openStore(shadowOf(gallery).getNextStartedActivity()), "Templates", "Trio");
        assertEquals(GalleryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("com.res.template.trio", next.getStringExtra("data_template_pkg_name"));
        // The chosen list passes through the store and reaches the gallery under
        // "select_path_list".
        assertEquals(1, next.getParcelableArrayListExtra("select_path_list").size());
    }
}
