/*
 * Two-tab bar for picking a collage background: one RecyclerView shows either a one-row grid of
 * picture styles or a horizontal strip of colors, and switching tabs swaps both its layout manager
 * and its adapter. The color list is read from resources while the view is being built, and
 * onFinishInflate finds the child views, creates both adapters and opens the picture tab, so it
 * must run before any click arrives. A click on an item highlights it in its own adapter, clears
 * the other adapter's highlight, logs the choice and passes a drawable id or color int to the
 * CollageBgChangeListener. reset returns the bar to the picture tab with the first picture
 * highlighted.
 */
package com.module.collage.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.edit.adapter.PickerAdapter;
import com.module.edit.adapter.PickerAdapter.PickerItem;
import com.module.edit.view.CircleColorView;
import com.module.edit.view.base.BaseBarView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.EventLogger;
import unnamed.ItemViewHolder;

public class CollageBgBarView extends BaseBarView implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private AppCompatImageView pictureButton, colorButton;
    private TextView pictureIndicator, colorIndicator;
    private RecyclerView recyclerView;
    private ColorAdapter colorAdapter;
    private PickerAdapter pictureAdapter;
    private List<PickerItem> colorList;
    /**
     * Index i here pairs with bgResIds[i], and the array length is also the grid's span count, so
     * all four styles fit in a single row.
     */
    private PickerItem[] pictureStyles = new PickerItem[]{
            new PickerItem(1, R.drawable.icon_mosaic_style2, 0),
            new PickerItem(2, R.drawable.icon_mosaic_style3, 0),
            new PickerItem(3, R.drawable.icon_mosaic_style4, 0),
            new PickerItem(4, R.drawable.icon_mosaic_style5, 0)
    };
    /**
     * Looked up by the clicked picture position, so it must keep the same length and order as
     * pictureStyles.
     */
    private int[] bgResIds = new int[]{
            R.drawable.bg_mosaic_style2,
            R.drawable.bg_mosaic_style3,
            R.drawable.bg_mosaic_style4,
            R.drawable.bg_mosaic_style5,
    };
    private int selectedPicture = 0;
    private int selectedColor = 0;
    private CollageBgChangeListener changeListener;

    {
        // Instance initializers run right after the superclass constructor and before the
        // constructor bodies below, so getResources already works here and colorList is filled
        // before onFinishInflate builds the adapters.
        colorList = loadColors();
    }

    public CollageBgBarView(Context context) {
        this(context, null);
    }

    public CollageBgBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageBgBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected int getEditFun() {
        return R.id.collage_bg_bar;
    }

    /**
     * Turns each entry of text_color_array into a PickerItem holding only a color; an entry that
     * is not a color gives 0, and an empty array gives an empty list. recycle releases the
     * TypedArray once every value has been read.
     */
    private List<PickerItem> loadColors() {
        TypedArray ta = getResources().obtainTypedArray(R.array.text_color_array);
        int len = ta.length();
        List<PickerItem> list = new ArrayList<>(len);
        for (int i = 0; i < len; i++) {
            PickerItem info = new PickerItem();
            info.color = ta.getColor(i, 0);
            list.add(info);
        }
        ta.recycle();
        return list;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pictureButton = findViewById(R.id.bg_picture);
        colorButton = findViewById(R.id.bg_color);
        pictureIndicator = findViewById(R.id.bg_picture_indicator);
        colorIndicator = findViewById(R.id.bg_color_indicator);
        recyclerView = findViewById(R.id.bg_bar_rv);
        initAdapters();

        pictureButton.setOnClickListener(this);
        colorButton.setOnClickListener(this);
        // Opens the picture tab at startup; this has to follow initAdapters so that pictureAdapter
        // exists, and it works because both buttons start unselected.
        onClick(pictureButton);
        // Logs once each time scrolling settles, telling the tabs apart by the type of the adapter
        // in use.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    EventLogger.event("collage_bg_slide_o")
                            .param("eb_key1", recyclerView.getAdapter() instanceof ColorAdapter ? "color" : "picture")
                            .report();
                }
            }
        });
    }

    private void initAdapters() {
        // The color strip starts with position 0 highlighted, while the picture grid starts with
        // no highlight (-1).
        colorAdapter = new ColorAdapter(getContext(), R.layout.item_rv_collage_bg_color, colorList, 0);
        colorAdapter.setOnItemClickListener(this);
        pictureAdapter = new PickerAdapter(getContext(), R.layout.item_rv_collage_pic_bg_bar,
                new ArrayList<>(Arrays.asList(pictureStyles)), -1);
        pictureAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        selectTab(v);
    }

    /**
     * The isSelected guard makes a tap on the tab that is already open do nothing, so the layout
     * manager is not rebuilt; a view that is neither button is ignored.
     */
    private void selectTab(View v) {
        if (v == pictureButton && !pictureButton.isSelected()) {
            pictureButton.setSelected(true);
            pictureIndicator.setSelected(true);
            colorButton.setSelected(false);
            colorIndicator.setSelected(false);
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), pictureStyles.length));
            recyclerView.setAdapter(pictureAdapter);
        } else if (v == colorButton && !colorButton.isSelected()) {
            pictureButton.setSelected(false);
            pictureIndicator.setSelected(false);
            colorButton.setSelected(true);
            colorIndicator.setSelected(true);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(colorAdapter);
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        if (pictureAdapter == null || colorAdapter == null) return;
        // Only one adapter shows a highlight at a time. For example, tapping picture 2 highlights
        // it, sets the color highlight to -1 and sends bgResIds[2] with position 2.
        if (pictureButton.isSelected()) {
            pictureAdapter.setSelectedPosition(position);
            colorAdapter.setSelectedPosition(-1);
        } else {
            pictureAdapter.setSelectedPosition(-1);
            colorAdapter.setSelectedPosition(position);
        }
        // The bound check keeps bgResIds from being indexed with a position the picture adapter
        // does not have.
        if (pictureButton.isSelected() && position < pictureAdapter.getItemCount()) {
            selectedPicture = position;
            EventLogger.event("collage_bg_c")
                    .param("eb_key1", "picture")
                    .param("eb_key2", position)
                    .report();
            if (changeListener != null)
                changeListener.onPictureChanged(bgResIds[position], position);
        } else if (colorButton.isSelected()) {
            selectedColor = position;
            EventLogger.event("collage_bg_c")
                    .param("eb_key1", "color")
                    .param("eb_key2", position)
                    .report();
            // colorAdapter was given colorList, so the click position is looked up directly in
            // that list to get the color int.
            if (changeListener != null)
                changeListener.onColorChanged(colorList.get(position).color, position);
        }
    }

    @Override
    public void reset() {
        if (colorAdapter != null) {
            colorAdapter.setSelectedPosition(-1);
        }
        if (pictureAdapter != null) {
            pictureAdapter.setSelectedPosition(0);
        }
        selectedPicture = 0;
        selectedColor = 0;
        selectTab(pictureButton);
    }

    public void setOnCollageBgChangeListener(CollageBgChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Receives either a drawable resource id from bgResIds or a color int, each with the index of
     * the item that was clicked.
     */
    public interface CollageBgChangeListener {
        void onPictureChanged(int resId, int pos);

        void onColorChanged(int color, int pos);
    }

    /**
     * Keeps PickerAdapter's binding and then paints the item's CircleColorView with that item's
     * color.
     */
    static class ColorAdapter extends PickerAdapter {
        ColorAdapter(Context context, int layoutResId, List<PickerItem> data, int selectedPosition) {
            super(context, layoutResId, data, selectedPosition);
        }

        @Override
        public void bindItem(ItemViewHolder holder, int pos, PickerItem item) {
            super.bindItem(holder, pos, item);
            ((CircleColorView) holder.getView(R.id.item_color_view)).setColor(item.color);
        }
    }
}
