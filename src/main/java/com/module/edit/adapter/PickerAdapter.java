package com.module.edit.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.ItemViewHolder;

/**
 * A row of choices, each an icon with an optional label (item_img, item_txt in the row layout);
 * the chosen one is drawn selected.
 */
public class PickerAdapter extends BaseRecyclerAdapter<PickerAdapter.PickerItem> {

    /** A choice: its id, icon and label resource ids (0 for none) and, for colours, its colour. */
    public static class PickerItem {
        public int id;
        public int icon;
        public int text;
        public int color;

        public PickerItem() {
        }

        public PickerItem(int id, int icon, int text) {
            this.id = id;
            this.icon = icon;
            this.text = text;
        }
    }

    public PickerAdapter(Context context, int layoutResId, List<PickerItem> data, int selectedPosition) {
        super(context, layoutResId, data);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void bindItem(ItemViewHolder holder, int pos, PickerItem item) {
        boolean selected = pos == selectedPosition;
        ImageView image = holder.getView(R.id.item_img);
        if (image != null) {
            image.setImageResource(item.icon);
            image.setSelected(selected);
        }
        TextView label = holder.getView(R.id.item_txt);
        if (label != null) {
            label.setVisibility(item.text == 0 ? View.GONE : View.VISIBLE);
            if (item.text != 0) {
                label.setText(item.text);
            }
            label.setSelected(selected);
        }
    }
}
