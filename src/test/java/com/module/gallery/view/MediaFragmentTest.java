package com.module.gallery.view;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.android.providers.media.MediaProvider;
import com.module.edit.bean.AlbumBean;
import com.module.edit.bean.MediaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.MediaStoreHelper;

@RunWith(RobolectricTestRunner.class)
public class MediaFragmentTest {

    private final List<String> heard = new ArrayList<>();

    private final MediaFragment.OnMediaSelectedListener listener = new MediaFragment.OnMediaSelectedListener() {
        @Override
        public void onAlbumSelected(AlbumBean bean) {
            heard.add("album " + bean.getName() + " " + bean.getCount());
        }

        @Override
        public void onMediaSelected(MediaBean bean, boolean preChecked, int index) {
            heard.add("photo " + new File(bean.path).getName() + " " + index);
        }

        @Override
        public List<MediaBean> getSelectedMedia() {
            return new ArrayList<>();
        }

        @Override
        public boolean isCollageMode() {
            return false;
        }

        @Override
        public boolean isTemplateMode() {
            return false;
        }
    };

    private RecyclerView show(FragmentActivity activity, MediaFragment page) {
        page.setOnMediaSelectedListener(listener);
        FrameLayout container = new FrameLayout(activity);
        container.setId(android.R.id.content + 1);
        activity.setContentView(container);
        activity.getSupportFragmentManager().beginTransaction().add(container.getId(), page).commitNow();
        ShadowLooper.idleMainLooper();
        return (RecyclerView) page.getView();
    }

    @Test
    public void thePhotosAreListedNewestFirstAndTheAlbumsWithTheirCounts() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MediaStoreHelper.insertImage(activity, new File("/sdcard/DCIM/Camera/old.jpg"), "image/jpeg", 1000, null, 0, 4, 3);
        MediaStoreHelper.insertImage(activity, new File("/sdcard/Pictures/Trip/new.jpg"), "image/jpeg", 3000, null, 0, 4, 3);
        MediaStoreHelper.insertImage(activity, new File("/sdcard/DCIM/Camera/mid.jpg"), "image/jpeg", 2000, null, 0, 4, 3);

        RecyclerView photos = show(activity, MediaFragment.newInstance(MediaFragment.TYPE_PHOTOS, null));
        photos.getChildAt(0).performClick();
        photos.getChildAt(2).performClick();
        RecyclerView albums = show(activity, MediaFragment.newInstance(MediaFragment.TYPE_ALBUMS, null));
        albums.getChildAt(1).performClick();

        assertEquals(List.of("photo new.jpg 0", "photo old.jpg 2", "album Camera 2"), heard);
    }
}
