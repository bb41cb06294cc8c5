/*
 * Robolectric tests of the filter catalogue and the filter bar. The first test changes the OpenGL
 * ES version the device reports and checks which "original" filter heads the first filter group.
 * The second empties the stored filters and inflates the bar. It then installs a filter package
 * through LocalResManager and expects a second title to appear once the main looper has run.
 */
package com.module.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.support.v7.widget.RecyclerView;

import com.module.db.DbManager;
import com.module.store.LocalResManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import camera.photo.beauty.editor.R;
import unnamed.FilterManager;

@RunWith(RobolectricTestRunner.class)
public class FilterPanelsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Makes the shadowed ActivityManager report this version in its device configuration info,
     * where code reading reqGlEsVersion will find it. The value packs the major version into the
     * high 16 bits and the minor into the low 16, so 0x20000 is 2.0 and 0x30000 is 3.0.
     */
    private static void glEs(Context context, int version) {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    @Test
    public void theOriginalIsTheFallbackOneWithoutFullFilterSupport() {
        // On ES 2.0 the first filter of the first group must be the fallback original.
        glEs(context, 0x20000);
        assertSame(FilterManager.ORIGINAL_FALLBACK, FilterManager.getInstance().getFilterGroups(true).get(0).filters.get(0));
        // The same singleton is asked again after the version change, so the assertion depends on
        // getFilterGroups(true) reading the current version rather than an earlier result.
        glEs(context, 0x30000);
        assertSame(FilterManager.ORIGINAL, FilterManager.getInstance().getFilterGroups(true).get(0).filters.get(0));
    }

    @Test
    public void aFilterBroughtByTheStoreIsOfferedByTheEditorsOpenFilterBar() {
        // Emptying the filter table before the bar is built keeps packages added by other tests
        // out of the initial count of one title.
        DbManager.getInstance().getDaoSession().getFilterDao().deleteAll();
        FilterManager.getInstance().getFilterGroups(true); // no package kept from another test
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.view_filter_bar);
        RecyclerView titles = activity.findViewById(R.id.rv_filter_title);
        // Before any package is added, the bar shows a single title.
        assertEquals(1, titles.getAdapter().getItemCount());
        LocalResManager.getInstance().addResource(LocalResManager.ResType.FILTER,
                new File("target/packages/filter_warm.apk").getAbsolutePath());
        // The count is checked only after the main looper is drained, so an update posted there by
        // the install has already run.
        ShadowLooper.idleMainLooper();
        assertEquals(2, titles.getAdapter().getItemCount());
    }
}
