/*
 * Binds FaceBean rows with a layout chosen by the caller. Each item's image swaps between its
 * selected and normal resources, and its card is recolored from resources read through the stored
 * Context. That layout must contain item_img, item_txt and item_grow_card, since bindFaceItem
 * looks up all three.
 */
package com.module.face.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;

import camera.photo.beauty.editor.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.module.face.bean.FaceBean;

import java.util.List;

public class FaceListAdapter extends BaseQuickAdapter{

    /**
     * Used only to resolve the two card background colors in bindFaceItem.
     */
    private Context context;

    @Override
    protected void convert(BaseViewHolder helper, Object o) {
        // Every item must be a FaceBean; any other type throws ClassCastException here.
        bindFaceItem(helper, (FaceBean) o);
    }

    public FaceListAdapter(int layoutResId, Context context, List<FaceBean> data) {
        super(layoutResId, data);
        this.context = context;
    }

    protected void bindFaceItem(BaseViewHolder helper, final FaceBean item) {
        helper.itemView.setTag(item);
        boolean isSelected = item.isSelected();
        int selectedRes = item.getSelectedRes();
        int normalRes = item.getNormalRes();
        int labelRes = item.getLabelRes();
        helper.setImageResource(R.id.item_img, isSelected ? selectedRes : normalRes)
                .setText(R.id.item_txt, labelRes);
        // Marking the image and text views selected lets any state-list drawable or color on them
        // follow the bean, beyond the explicit image swap above.
        helper.getView(R.id.item_img).setSelected(isSelected);
        helper.getView(R.id.item_txt).setSelected(isSelected);
        CardView cardView = helper.getView(R.id.item_grow_card);
        // Selected cards take colorPrimaryDark and all others face_no_select, so the card color
        // changes on every rebind.
        cardView.setCardBackgroundColor(isSelected ? context.getResources().getColor(R.color.colorPrimaryDark) :
                context.getResources().getColor(R.color.face_no_select));

    }

}
