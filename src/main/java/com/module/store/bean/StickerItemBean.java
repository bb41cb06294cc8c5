/*
 * Sticker item that is valid only when the base item checks pass and both the preview list and the
 * sticker URL list hold at least one entry. The entries themselves are not checked.
 */
package com.module.store.bean;

import java.util.List;

public class StickerItemBean extends ItemBean {
    public List<String> previewUrlList;
    public List<String> stickerUrlList;

    @Override
    public boolean isValid() {
        return super.isValid()
                && previewUrlList != null && previewUrlList.size() > 0
                && stickerUrlList != null && stickerUrlList.size() > 0;
    }
}
