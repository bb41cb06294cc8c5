/*
 * Exercises the local resource store with packages built into target/packages, recording each
 * OnStoreResEvent it posts on the default EventBus. Before each test the sticker, filter, dynamic
 * sticker and template tables are emptied and the test registers itself. After each test it
 * unregisters, so one test's events never reach another's list. Events are kept as "TYPE RESTYPE
 * ID" strings, so a whole sequence can be compared as one list.
 */
package com.module.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.library.gpuimage.GPUImageLookupFilter;
import com.module.camera.bean.FilterOption;
import com.module.db.DaoSession;
import com.module.db.DbManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.FilterManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalResManagerTest {

    /** The packages that the build makes from stubs/server/packages. */
    private static String pkg(String name) {
        // addResource takes a path string, so the path is made absolute against the working
        // directory.
        return new File("target/packages/" + name + ".apk").getAbsolutePath();
    }

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(OnStoreResEvent event) {
        events.add(event.getType() + " " + event.getResType() + " " + event.getResId());
    }

    @Before
    public void listenToAnEmptyStore() {
        DaoSession session = DbManager.getInstance().getDaoSession();
        session.getStickerDao().deleteAll();
        session.getFilterDao().deleteAll();
        session.getDynamicStickerDao().deleteAll();
        session.getTemplateDao().deleteAll();
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aFilterPackageAddedAgainReplacesItsRowAndIsOffered() {
        LocalResManager store = LocalResManager.getInstance();
        // Adding the same package twice succeeds both times, and the second add deletes the old
        // row before adding it again. That gives one filter and the ADD, DELETE, ADD event
        // sequence.
        assertTrue(store.addResource(LocalResManager.ResType.FILTER, pkg("filter_warm")));
        assertTrue(store.addResource(LocalResManager.ResType.FILTER, pkg("filter_warm")));
        assertEquals(1, store.getFilters().size());
        assertTrue(store.exists(LocalResManager.ResType.FILTER, "com.res.filter.warm"));
        assertEquals(List.of("ADD FILTER com.res.filter.warm", "DELETE FILTER com.res.filter.warm",
                "ADD FILTER com.res.filter.warm"), events);
        // Group 1's first filter is where the added package's filter is offered.
        FilterOption warm = FilterManager.getInstance().getFilterGroups(true).get(1).filters.get(0);
        assertEquals("Warm", warm.name);
        // The lookup filter's bitmap is read from the package, 16 pixels wide.
        assertEquals(16, ((GPUImageLookupFilter) warm.filter).getBitmap().getWidth());
    }

    @Test
    public void eachKindIsReadFromItsPackageAndKeptInOrder() {
        LocalResManager store = LocalResManager.getInstance();
        assertTrue(store.addResource(LocalResManager.ResType.STICKER, pkg("pack_hearts")));
        assertTrue(store.addResource(LocalResManager.ResType.DYNAMIC_STICKER, pkg("sticker_hat")));
        // The sticker's edit height and its two resource ids come from the package.
        assertEquals(96, store.getStickers().get(0).getEditHeight());
        assertEquals(2, store.getStickers().get(0).getResource().getResIds().size());
        assertEquals(2, store.findDynamicSticker("com.res.sticker.hat").getState().getConfig().beautyLevel);
        assertTrue(store.addResource(LocalResManager.ResType.TEMPLATE, pkg("template_trio")));
        assertEquals(3, store.findTemplate("com.res.template.trio").getTemplateInfo().getPhotoCount());
        // Deleting returns true, and the package no longer counts as present.
        assertTrue(store.deleteDynamicSticker(store.findDynamicSticker("com.res.sticker.hat")));
        assertFalse(store.exists(LocalResManager.ResType.DYNAMIC_STICKER, "com.res.sticker.hat"));
    }

    @Test
    public void aPackageThatIsNotReadyIsNotAdded() {
        LocalResManager store = LocalResManager.getInstance();
        // A sticker package offered as a filter fails, but its id is still read and reported. A
        // missing file fails with a null id, as the events below show.
        assertFalse(store.addResource(LocalResManager.ResType.FILTER, pkg("sticker_hat")));
        assertFalse(store.addResource(LocalResManager.ResType.DYNAMIC_STICKER, pkg("missing")));
        assertEquals(List.of("FAILED FILTER com.res.sticker.hat", "FAILED DYNAMIC_STICKER null"), events);
        assertTrue(store.getFilters().isEmpty());
    }
}
