package com.module.store.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.module.db.DbManager;
import com.module.store.LocalResManager;
import com.module.store.bean.RawList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import camera.photo.beauty.editor.R;

@RunWith(RobolectricTestRunner.class)
public class LocalPageTest {

    @Test
    public void aPackageOnThePhoneIsListedAndDeleted() {
        DbManager.getInstance().getDaoSession().getFilterDao().deleteAll();
        LocalResManager store = LocalResManager.getInstance();
        store.addResource(LocalResManager.ResType.FILTER, new File("target/packages/filter_warm.apk").getAbsolutePath());
        RawList page = new RawList();
        page.list = store.getFilters();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LocalPageContentView view = new LocalPageContentView(activity, page, true);
        activity.setContentView(view);
        ShadowLooper.idleMainLooper();

        RecyclerView list = (RecyclerView) ((ViewGroup) view).getChildAt(0);
        assertEquals(1, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(store.exists(LocalResManager.ResType.FILTER, "com.res.filter.warm"));
    }
}
