/*
 * Template item that adds two checks to the base ones: a non-empty detail preview list and a
 * positive template picture count. The size of the preview list is never compared with that count.
 */
package com.module.store.bean;

import java.util.List;

public class TemplateItemBean extends ItemBean{

    // 模板图的数量
    public int templatePicCount;
    // 详情页图片列表
    public List<String> detailPreviewImgList;
    // 商店banner链接
    public String storeBannerUrl;

    @Override
    public boolean isValid() {
        return super.isValid() &&
                detailPreviewImgList != null && detailPreviewImgList.size() > 0 &&
                templatePicCount > 0;
    }
}
