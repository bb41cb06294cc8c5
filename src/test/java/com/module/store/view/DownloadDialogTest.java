package com.module.store.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.module.db.DbManager;
import com.module.store.LocalResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import camera.photo.beauty.editor.R;
import server.ResourceServer;
import unnamed.StoreConfig;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {

    private static DownloadDialog open(Activity activity, boolean reward, String pkgName, String url) {
        DownloadDialog dialog = new DownloadDialog.DownloadDialogBuilder()
                .setResource(LocalResManager.ResType.FILTER, url, pkgName, 0)
                .setCoverUrl(url)
                .setRewardMode(reward)
                .build(activity, 3, 1);
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    @Test
    public void aRewardItemStaysLockedWhenNoRewardComes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DownloadDialog dialog = open(activity, true, "com.res.filter.locked", "http://127.0.0.1/none.apk");
        dialog.findViewById(R.id.unlock_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.unlock_btn).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.download_layout).getVisibility());
    }

    @Test
    public void aDownloadedItemCanThenBeUsed() throws Exception {
        DbManager.getInstance().getDaoSession().getFilterDao().deleteAll();
        ResourceServer server = new ResourceServer(Uri.parse(StoreConfig.SERVER_URL).getPort(),
                new File("target/packages")).start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            DownloadDialog dialog = open(activity, false, "com.res.filter.warm",
                    StoreConfig.SERVER_URL + "packages/filter_warm.apk");
            TextView button = dialog.findViewById(R.id.download_btn);
            assertEquals("Download", button.getText().toString());
            button.performClick();
            for (int i = 0; i < 250 && !"Use".contentEquals(button.getText()); i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            assertEquals("Use", button.getText().toString());
        } finally {
            server.stop();
        }
    }
}
