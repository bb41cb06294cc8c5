package unnamed;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageLookupFilter;
import com.module.AppApplication;
import com.module.camera.bean.FilterGroupBean;
import com.module.camera.bean.FilterOption;
import com.module.db.FilterEntity;
import com.module.store.LocalResManager;
import com.module.store.OnStoreResEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import camera.photo.beauty.editor.R;

/**
 * The filters the screens offer, in groups: the original picture (its fallback form on phones
 * without full filter support), which is also the default, then the filter packages that the
 * store has brought, each a lookup table. The camera asks for them as the filter
 * list or groups, the edit screen as the filter options; reload builds the groups afresh.
 */
public class FilterManager {

    public static final FilterOption ORIGINAL = new FilterOption(
            AppApplication.getInstance().getString(R.string.filter_original), R.drawable.filter_original,
            new GPUImageFilter());
    public static final FilterOption ORIGINAL_FALLBACK = new FilterOption(
            AppApplication.getInstance().getString(R.string.filter_original), R.drawable.filter_original,
            new GPUImageFilter());
    public static final FilterOption defaultFilter = ORIGINAL;
    public static final FilterOption defaultOption = ORIGINAL;

    private static final FilterManager INSTANCE = new FilterManager();

    private List<FilterGroupBean> groups;

    public static FilterManager getInstance() {
        return INSTANCE;
    }

    private FilterManager() {
        EventBus.getDefault().register(this);
    }

    /** A filter package added or deleted changes the list: the screens that show it hear so. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnStoreResEvent event) {
        if (event.getResType() == LocalResManager.ResType.FILTER && event.getType() != OnStoreResEvent.EventType.FAILED) {
            EventBus.getDefault().post(new ResListChangedEvent(LocalResManager.ResType.FILTER));
        }
    }

    public synchronized List<FilterGroupBean> getFilterGroups(boolean reload) {
        if (groups == null || reload) {
            FilterOption original = CameraUtils.isFullFilterSupported() ? ORIGINAL : ORIGINAL_FALLBACK;
            List<FilterGroupBean> built = new ArrayList<>();
            built.add(new FilterGroupBean(AppApplication.getInstance().getString(R.string.filter_group_original),
                    "original", Collections.singletonList(original), true));
            List<FilterOption> store = new ArrayList<>();
            for (FilterEntity entity : LocalResManager.getInstance().getFilters()) {
                FilterResourceItem item = entity.getResource();
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                lookup.setBitmap(item.getLookup());
                store.add(new FilterOption(item.getName(), entity.getResId(), item.getResources(),
                        item.getIconResId(), lookup));
            }
            if (!store.isEmpty()) {
                built.add(new FilterGroupBean(AppApplication.getInstance().getString(R.string.filter_group_store),
                        "store", store, true));
            }
            groups = built;
        }
        return groups;
    }

    public List<FilterGroupBean> getFilterList(boolean reload) {
        return getFilterGroups(reload);
    }

    public List<FilterGroupBean> loadFilterOptions(boolean reload) {
        return getFilterGroups(reload);
    }

    public List<FilterGroupBean> getFilterOptions() {
        return getFilterGroups(false);
    }
}
