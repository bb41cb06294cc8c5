/*
 * Filter set item that adds detail-page names, preview images, a square banner and a name
 * background colour to the base item fields.
 */
package com.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class FilterItemBean extends ItemBean {

    public String storeFilterSetName;
    // 详情页需要展示的各张截图的名称
    public List<String> detailNameList;
    // 详情页需要展示的各张截图的路径
    public List<String> detailPreviewImgList;
    // 商店方形banner链接
    public String squareBannerUrl;
    // 商品名背景颜色
    public int storeNameBgColor;

    @Override
    public boolean isValid() {
        // Each name pairs with two preview images. With 3 names, exactly 6 images pass; 3 names
        // with 5 images fail both the even-count test and the ×2 test.
        return super.isValid()
                && !TextUtils.isEmpty(storeFilterSetName)
                && detailPreviewImgList != null && detailPreviewImgList.size() > 0
                && (detailPreviewImgList.size() % 2 == 0)
                && detailNameList != null && detailNameList.size() > 0
                && (detailNameList.size() * 2) == detailPreviewImgList.size();
    }
}
