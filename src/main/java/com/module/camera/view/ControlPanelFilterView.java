package com.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.camera.bean.FilterGroupBean;
import com.module.camera.bean.FilterOption;
import com.module.store.LocalResManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.ItemViewHolder;
import unnamed.FilterManager;
import unnamed.ResListChangedEvent;

/**
 * The filter panel: the groups in a row of titles, the chosen group's filters below with their
 * icons and names, the current one marked, and the store entry. A tap on a filter makes it the
 * current one and tells the listener; the current filter holds until another is chosen.
 */
public class ControlPanelFilterView extends LinearLayout {

    public enum FilterPosition {
        CAMERA, EDIT, COLLAGE_BASE
    }

    /** Hears the panel: a filter chosen, the store entry, the filter data changed. */
    public interface FilterPanelListener {
        void onFilterItemClick(FilterOption option);

        default void onStoreClick() {
        }

        default void onFilterDataChanged() {
        }
    }

    /** Hears a filter's strength being dragged and set, for filters that have one. */
    public interface OnFilterParamChangedListener {
        void onParamChanging(int value);

        void onParamChanged(int value);
    }

    private final List<FilterGroupBean> groups = new ArrayList<>();
    private final List<FilterOption> shown = new ArrayList<>();
    private BaseRecyclerAdapter<FilterGroupBean> titleAdapter;
    private BaseRecyclerAdapter<FilterOption> contentAdapter;
    private RecyclerView contentView;
    private TextView storeView;
    private FilterPanelListener callback;
    private FilterOption current = FilterManager.defaultFilter;
    private int textColor = Color.rgb(0x33, 0x33, 0x33);

    public ControlPanelFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_control_panel_filter, this, true);
        RecyclerView titleView = findViewById(R.id.rv_filter_title);
        contentView = findViewById(R.id.rv_filter_content);
        storeView = findViewById(R.id.filter_store_entry);
        titleView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        contentView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        titleAdapter = new BaseRecyclerAdapter<FilterGroupBean>(context, R.layout.item_filter_title, groups) {
            @Override
            public void bindItem(ItemViewHolder holder, int pos, FilterGroupBean item) {
                TextView title = holder.getView(R.id.item_txt);
                title.setText(item.groupName);
                title.setTextColor(textColor);
            }
        };
        contentAdapter = new BaseRecyclerAdapter<FilterOption>(context, R.layout.item_filter_option, shown) {
            @Override
            public void bindItem(ItemViewHolder holder, int pos, FilterOption item) {
                ((ImageView) holder.getView(R.id.item_img)).setImageDrawable(item.resources.getDrawable(item.iconRes, null));
                TextView name = holder.getView(R.id.item_txt);
                name.setText(item.name);
                name.setTextColor(textColor);
            }
        };
        titleAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                showGroup(pos);
            }
        });
        contentAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                select(shown.get(pos));
                if (callback != null) {
                    callback.onFilterItemClick(current);
                }
            }
        });
        titleView.setAdapter(titleAdapter);
        contentView.setAdapter(contentAdapter);
        storeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onStoreClick();
                }
            }
        });
    }

    /** The groups to offer; the current filter stays chosen when it is among them. */
    public void setData(List<FilterGroupBean> data) {
        groups.clear();
        groups.addAll(data);
        int groupOfCurrent = 0;
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).filters.contains(current)) {
                groupOfCurrent = i;
            }
        }
        titleAdapter.notifyDataSetChanged();
        showGroup(groupOfCurrent);
    }

    private void showGroup(int index) {
        shown.clear();
        if (index < groups.size()) {
            shown.addAll(groups.get(index).filters);
        }
        titleAdapter.setSelectedPosition(index);
        contentAdapter.setSelectedPosition(shown.indexOf(current));
    }

    private void select(FilterOption option) {
        current = option;
        contentAdapter.setSelectedPosition(shown.indexOf(option));
    }

    public void setCallback(FilterPanelListener callback) {
        this.callback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /** The filter packages on the phone have changed: the listener reloads the offer. */
    @Subscribe
    public void onEvent(ResListChangedEvent event) {
        if (event.resType == LocalResManager.ResType.FILTER && callback != null) {
            callback.onFilterDataChanged();
        }
    }

    /** No filter offered here has a strength to drag, so the listener is not called. */
    public void setOnFilterParamChangedListener(OnFilterParamChangedListener listener) {
    }

    /** Where the panel is shown; the store entry is offered in the camera and the editor. */
    public void setPosition(FilterPosition position) {
        storeView.setVisibility(position == FilterPosition.COLLAGE_BASE ? GONE : VISIBLE);
    }

    public FilterOption getCurrentFilter() {
        return current;
    }

    /** Back to the start of the list; the current filter stays chosen. */
    public void reset() {
        contentView.scrollToPosition(0);
    }

    /** Scrolls to the current filter. */
    public void onShow() {
        int index = shown.indexOf(current);
        if (index >= 0) {
            contentView.scrollToPosition(index);
        }
    }

    /** Chooses the filter that a link into the editor names, when there is one of that name. */
    public void setEnterFuncData(String name) {
        for (int i = 0; i < groups.size(); i++) {
            for (FilterOption option : groups.get(i).filters) {
                if (option.name.equals(name)) {
                    showGroup(i);
                    select(option);
                    return;
                }
            }
        }
    }

    /** A filter of the list has changed (a download, say): its row is drawn again. */
    public void updateItem(Object item) {
        contentAdapter.notifyDataSetChanged();
    }

    /** On the full-screen preview the names are light, on the white bar dark. */
    public void onSizeModeChanged(int sizeMode) {
        textColor = sizeMode == 2 ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33);
        titleAdapter.notifyDataSetChanged();
        contentAdapter.notifyDataSetChanged();
    }
}
