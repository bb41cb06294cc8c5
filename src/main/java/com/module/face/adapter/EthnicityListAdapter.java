/*
 * Binds EthnicityBean rows into a RecyclerView through BaseQuickAdapter using one fixed item
 * layout. convert hands each row to bindEthnicityItem, which sets the check icon, label,
 * background image and card elevation from the bean's selected flag.
 */
package com.module.face.adapter;

import android.support.v7.widget.CardView;

import camera.photo.beauty.editor.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.module.face.bean.EthnicityBean;

import java.util.List;

public class EthnicityListAdapter
        extends BaseQuickAdapter {


    @Override
    protected void convert(BaseViewHolder helper, Object o) {
        // Every item in the data list must be an EthnicityBean; any other type throws
        // ClassCastException here.
        bindEthnicityItem(helper, (EthnicityBean) o);
    }

    public EthnicityListAdapter(List dataList) {
        super(R.layout.item_rv_ethnicity, dataList);
    }

    protected void bindEthnicityItem(BaseViewHolder helper, final EthnicityBean item) {
        // The tag holds the bean so click code can read it back from the item view.
        helper.itemView.setTag(item);
        boolean isSelected = item.isSelected();
        int bgRes = item.getBgRes();
        int labelRes = item.getLabelRes();
        helper.setImageResource(R.id.item_ethnicity_check_iv, isSelected ? R.drawable.icon_face_selected : R.drawable.icon_face_no_select)
                .setText(R.id.item_ethnicity_tv, labelRes)
                .setImageResource(R.id.item_ethnicity_bg_iv, bgRes);
        CardView cardView = helper.getView(R.id.item_ethnicity_parent);
        // Only the selected card is raised (10 against 0), so the shadow marks the choice together
        // with the check icon.
        cardView.setCardElevation(isSelected ? 10.0f : 0f);

    }
}
