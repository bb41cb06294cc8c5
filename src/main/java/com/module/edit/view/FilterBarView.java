/*
 * Filter picker bar that wraps a filter panel and applies the chosen filter to an optional
 * GPUImageView, or else hands it to an OnFilterChangedListener. Once inflated, the panel is set up
 * for the edit or collage context taken from the inherited barType and is loaded with the filter
 * list. Tapping a filter logs an analytics event, records the filter's name, passes the image
 * view's size to any size-aware parts of the filter, and then applies the filter. While a filter
 * parameter is being changed the view is only re-rendered; the listener hears about the change
 * once it is done.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import camera.photo.beauty.editor.R;

import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageView;
import com.library.gpuimage.OnFilterActualSizeChangeListener;
import com.module.camera.bean.FilterOption;
import com.module.camera.view.ControlPanelFilterView;
import com.module.edit.view.base.BaseBarView;
import com.module.store.activity.StoreActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsEvent;
import unnamed.FilterManager;

public class FilterBarView extends BaseBarView implements ControlPanelFilterView.FilterPanelListener {
    private ControlPanelFilterView filterPanel;

    /**
     * The last filter picked from the panel; onParamChanged re-sends it, so it stays null until a
     * filter is tapped.
     */
    private GPUImageFilter currentFilter;
    private GPUImageView imageView;

    private OnFilterChangedListener filterChangedListener;

    public FilterBarView(Context context) {
        this(context, null);
    }

    public FilterBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        filterPanel = findViewById(R.id.filter_view);
        // Uses barType from the base class, which must already be set when inflation finishes.
        filterPanel.setPosition(barType == BarType.EDIT ? ControlPanelFilterView.FilterPosition.EDIT : ControlPanelFilterView.FilterPosition.COLLAGE_BASE);
        filterPanel.setData(FilterManager.getInstance().getFilterOptions());
        filterPanel.setCallback(this);
        filterPanel.setOnFilterParamChangedListener(new ControlPanelFilterView.OnFilterParamChangedListener() {

            @Override
            public void onParamChanging(int value) {
                // While a value is being dragged, the filter object already in use is simply
                // re-rendered; nothing is reported until the change ends.
                if (imageView != null)
                    imageView.requestRender();
            }

            @Override
            public void onParamChanged(int value) {
                // Reports only once a filter has been chosen, so adjusting a parameter before any
                // tap sends nothing.
                if (filterChangedListener != null && currentFilter != null) {
                    filterChangedListener.onFilterSelected(currentFilter);
                }
            }
        });
    }

    @Override
    public void setEnterFuncData(String source){
        if(filterPanel!=null){
            filterPanel.setEnterFuncData(source);
        }
    }

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.filter_label);
    }

    public void setGPUImageView(GPUImageView v) {
        imageView = v;
    }


    @Override
    protected void onBarShow() {
        super.onBarShow();
        filterPanel.onShow();
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.rv_filter_title, R.id.rv_filter_content};
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Any non-visible state (INVISIBLE or GONE) resets the panel, so it starts fresh the next
        // time it is shown.
        if (filterPanel != null && visibility != View.VISIBLE) {
            filterPanel.reset();
        }
    }

    /**
     * Reloads the options, passing true, and falls back to the default filter: it is applied
     * straight to the image view, or sent to the listener when there is no view.
     */
    public void refreshFilters() {
        filterPanel.reset();
        filterPanel.setData(FilterManager.getInstance().loadFilterOptions(true));

        if (imageView != null) {
            imageView.setFilter(FilterManager.defaultOption.filter);
            imageView.requestRender();
        } else if (filterChangedListener != null) {
            filterChangedListener.onFilterSelected(FilterManager.defaultOption.filter);
        }
    }

    @Override
    public void onFilterDataChanged() {
        filterPanel.reset();
        filterPanel.setData(FilterManager.getInstance().loadFilterOptions(true));
    }

    @Override
    protected int getGuideFrom() {
        // Edit mode returns 4 and every other bar type returns -1.
        return barType == BarType.EDIT ? 4 : -1;
    }

    @Override
    public void onFilterItemClick(FilterOption option) {
        if (option == null) return;
        if (barType == BarType.EDIT) {
            // Edit and collage bars log under different event names, each with the option's name
            // as a parameter.
            AnalyticsEvent.create( "filter_c").put("eb_key1", option.name)
                    .send();
        }else {
            AnalyticsEvent.create( "collage_filter_c").put("eb_key1", option.name).send();
        }
        currentFilterName = option.name;
        // Collects every part that wants the image size: the size-aware members of a filter group,
        // plus the filter itself if it is size-aware.
        List<OnFilterActualSizeChangeListener> listeners = new ArrayList<>();
        if (option.filter instanceof GPUImageFilterGroup) {
            for (GPUImageFilter filter : ((GPUImageFilterGroup) option.filter).getMergedFilters()) {
                if (filter instanceof OnFilterActualSizeChangeListener) {
                    listeners.add((OnFilterActualSizeChangeListener) filter);
                }
            }
        }
        if (option.filter instanceof OnFilterActualSizeChangeListener) {
            listeners.add((OnFilterActualSizeChangeListener) option.filter);
        }
        for (OnFilterActualSizeChangeListener l : listeners) {
            if (imageView != null) {
                // The rectangle covers the whole view from its origin, for example a 1080x720 view
                // gives RectF(0, 0, 1080, 720); with no image view no part is told its size.
                RectF realImgRectf = new RectF(0, 0, imageView.getWidth(), imageView.getHeight());
                l.onFilterActualSizeChanged(imageView.getWidth(), imageView.getHeight(), realImgRectf);
            }
        }
        currentFilter = option.filter;
        // With an image view and a non-null filter, the filter is applied directly and the
        // listener is not called; the listener gets the filter (which may be null) only otherwise.
        if (imageView != null && option.filter != null)
            imageView.setFilter(option.filter);
        else if (filterChangedListener != null) {
            filterChangedListener.onFilterSelected(option.filter);
        }
    }

    @Override
    public void onStoreClick() {
        if (storeEnterListener != null) {
            // Passes the fixed value 2 to the store-entry listener, and does nothing when no
            // listener is set.
            storeEnterListener.onStoreEnter(2);
        }
    }

    /**
     * Starts as "Original" and changes only when a filter item is tapped.
     */
    private String currentFilterName = "Original";
    public String getCurrentFilterName() {
        return currentFilterName;
    }

    public void setOnFilterChangedListener(OnFilterChangedListener filterChangedListener) {
        this.filterChangedListener = filterChangedListener;
    }

    private StoreActivity.StoreEnterListener storeEnterListener;

    @Override
    protected int getEditFun() {
        return R.id.filter_bar;
    }

    public void setStoreEnterClickListenter(StoreActivity.StoreEnterListener enterClickListenter) {
        this.storeEnterListener = enterClickListenter;
    }


    public interface OnFilterChangedListener {
        void onFilterSelected(GPUImageFilter filter);
    }
}
