/*
 * Indexes a pack's stickers by pkgName in a LinkedHashMap that keeps list order; a duplicate
 * pkgName keeps its first position but holds the later sticker, and a null or empty list gives an
 * empty map.
 */
package com.module.camera.bean;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StickerPackBean {

    public String pkgName;

    public List<ImageDynamicStickerBean> stickers;

    public Map<String, ImageDynamicStickerBean> stickerMap;

    public StickerPackBean(String pkgName, List<ImageDynamicStickerBean> stickers) {
        this.pkgName = pkgName;
        this.stickers = stickers;
        stickerMap = new LinkedHashMap<>();
        if (stickers != null && stickers.size() > 0) {
            for (ImageDynamicStickerBean sticker : stickers) {
                stickerMap.put(sticker.pkgName, sticker);
            }
        }
    }
}
