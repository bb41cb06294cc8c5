package com.module.store.activity;

import static host.Taps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.module.main.controller.MainActivity;
import com.module.store.RewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import camera.photo.beauty.editor.R;
import host.CameraDevice;
import host.Taps;
import server.ResourceServer;
import unnamed.StoreConfig;

@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    private static Activity openStore(Intent intent) throws InterruptedException {
        Activity store = Robolectric.buildActivity(StoreActivity.class, intent).setup().get();
        for (int i = 0; i < 250 && ((TextView) store.findViewById(R.id.store_state)).getText()
                .toString().equals(store.getString(R.string.store_loading)); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return store;
    }

    @Test
    public void theHomeOpensTheStoreWithAPagePerCategory() throws Exception {
        ResourceServer server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(),
                new File("target/packages")).start();
        try {
            Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            home.findViewById(R.id.home_store).performClick();
            Activity store = openStore(shadowOf(home).getNextStartedActivity());
            ViewPager pages = store.findViewById(R.id.store_pager);
            assertEquals(5, pages.getAdapter().getCount());
            assertEquals("Filters", pages.getAdapter().getPageTitle(2));

            StoreActivity.start(home, StoreActivity.EnterStoreType.EDIT, 2);
            Activity filters = openStore(shadowOf(home).getNextStartedActivity());
            assertEquals(2, ((ViewPager) filters.findViewById(R.id.store_pager)).getCurrentItem());
        } finally {
            server.stop();
        }
    }

    /** The home's store on its camera stickers page, an item tapped (its dialog shown). */
    private static Activity openItem(Activity home, String item) throws InterruptedException {
        home.findViewById(R.id.home_store).performClick();
        Activity store = openStore(shadowOf(home).getNextStartedActivity());
        tap(store.getWindow().getDecorView(), "Camera stickers");
        tap(store.getWindow().getDecorView(), item);
        return store;
    }

    @Test
    public void aCameraStickerDownloadedAndUsedOpensTheCameraWithItChosen() throws Exception {
        DbManager.getInstance().getDaoSession().getDynamicStickerDao().deleteAll();
        ResourceServer server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(),
                new File("target/packages")).start();
        try {
            Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            Activity store = openItem(home, "Hat");
            TextView button = ShadowDialog.getLatestDialog().findViewById(R.id.download_btn);
            button.performClick();
            for (int i = 0; i < 250 && !"Use".contentEquals(button.getText()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            button.performClick();
            Intent next = shadowOf(store).getNextStartedActivity();
            assertTrue(store.isFinishing());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

            CameraDevice.install();
            shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            View camera = Robolectric.buildActivity(CameraPreviewActivity.class, next).setup().get()
                    .getWindow().getDecorView();
            for (int i = 0; i < 250 && (Taps.shown(camera, "Hat") == null || !Taps.shown(camera, "Hat").isSelected()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertTrue(Taps.shown(camera, "Hat").isSelected());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anItemThatNeedsARewardStaysLockedWhenItsUnlockIsTapped() throws Exception {
        ResourceServer server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(),
                new File("target/packages")).start();
        try {
            openItem(Robolectric.buildActivity(MainActivity.class).setup().get(), "Crown");
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.unlock_btn).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.unlock_btn).getVisibility());
            assertEquals(View.GONE, dialog.findViewById(R.id.download_layout).getVisibility());
            assertFalse(RewardManager.getInstance().isRewardedPkg("com.res.sticker.crown"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheServiceTheStoreSaysSo() throws Exception {
        Activity store = openStore(new Intent().putExtra("key_kind", 0));
        assertEquals(store.getString(R.string.store_unreachable),
                ((TextView) store.findViewById(R.id.store_state)).getText().toString());
    }

    @Test
    public void aTemplateUsedGoesOnToTheGalleryWithThePhotosChosenThere() throws Exception {
        com.module.db.DbManager.getInstance().getDaoSession().getTemplateDao().deleteAll();
        com.module.store.LocalResManager.getInstance().addResource(com.module.store.LocalResManager.ResType.TEMPLATE,
                new File("target/packages/template_trio.apk").getAbsolutePath());
        java.util.ArrayList<com.module.edit.bean.MediaBean> chosen = new java.util.ArrayList<>();
        chosen.add(new com.module.edit.bean.MediaBean());
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        StoreActivity.start(gallery, StoreActivity.EnterStoreType.HOME, 3, chosen);
        Activity store = openStore(shadowOf(gallery).getNextStartedActivity());
        org.greenrobot.eventbus.EventBus.getDefault().post(new unnamed.SelectEvent("com.res.template.trio"));
        Intent next = shadowOf(store).getNextStartedActivity();
        assertEquals("com.module.gallery.controller.GalleryActivity", next.getComponent().getClassName());
        assertEquals("com.res.template.trio", next.getStringExtra("data_template_pkg_name"));
        assertEquals(1, next.getParcelableArrayListExtra("select_path_list").size());
    }
}
