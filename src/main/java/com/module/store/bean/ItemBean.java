/*
 * Serializable base store item holding the shared download and display fields. Subclasses build on
 * isValid and can reuse isUrl to check their own URL fields.
 */
package com.module.store.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class ItemBean extends ValidatableBean implements Serializable {
    // <1>hot,<2>new
    public static final String CORNER_TAG_HOT = "1";
    public static final String CORNER_TAG_NEW = "2";

    public String title;
    public String packageName;
    public int pluginVersion;
    public String downloadUrl;
    // 商店列表封面图链接
    public String storeImageUrl;
    //首页横幅banner链接
    public String homeBannerUrl;
    // 角标<1>hot,<2>new
    public String cornerTag;
    // 是否需要激励的标识
    public boolean needReward;

    @Override
    public boolean isValid() {
        // Requires a non-empty title and package name, a positive plugin version, and
        // http-prefixed download and store image URLs. cornerTag, homeBannerUrl and needReward are
        // not checked.
        return !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(packageName)
                && pluginVersion > 0
                && isUrl(downloadUrl)
                && isUrl(storeImageUrl);
    }

    /**
     * Only a non-null string starting with "http" passes, so both http and https URLs qualify. A
     * relative path or an empty string fails.
     */
    protected boolean isUrl(String url) {
        if (url == null) return false;
        return url.startsWith("http");
    }
}
