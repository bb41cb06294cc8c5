/*
 * Dynamic sticker item whose validity replaces the base check rather than extending it. It drops
 * the title and store-image tests and instead needs an http-prefixed list icon URL, as well as the
 * package name, version and download URL.
 */
package com.module.store.bean;

import android.text.TextUtils;

public class DynamiStickerItemBean extends ItemBean {

    // 列表图片的链接
    public String iconImageUrl;

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(packageName)
                && pluginVersion > 0
                && isUrl(downloadUrl)
                && isUrl(iconImageUrl);
    }
}
