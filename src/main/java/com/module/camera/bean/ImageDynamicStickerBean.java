package com.module.camera.bean;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import unnamed.DynamicStickerInfo;

/**
 * Entry in the camera sticker list. It is either a placeholder that carries only a style, or a
 * full item built from loose fields or from a DynamicStickerInfo.
 */
public class ImageDynamicStickerBean {

    public enum TYPE {
        NO_READY, DOWNLOADING, READY
    }

    public enum STYLE {
        NOT_USE, NORMAL
    }

    public DynamicStickerInfo source;

    public boolean enabled;

    public String iconUrl;
    public String displayName;
    public String downloadUrl;
    public String pkgName;

    @DrawableRes
    public int iconRes;

    public int sortIndex;

    @NonNull
    public TYPE loadState = TYPE.NO_READY;

    @NonNull
    public STYLE style = STYLE.NOT_USE;

    /**
     * Placeholder entry. Only style is set, so pkgName stays null and loadState stays NO_READY.
     */
    public ImageDynamicStickerBean(@NonNull STYLE s) {
        style = s;
    }

    public ImageDynamicStickerBean(boolean enabled, String iconUrl, String displayName, String downloadUrl, String pkgName, int sortIndex, @NonNull TYPE loadState) {
        this.enabled = enabled;
        this.loadState = loadState;
        this.style = STYLE.NORMAL;
        this.iconUrl = iconUrl;
        this.displayName = displayName;
        this.downloadUrl = downloadUrl;
        this.pkgName = pkgName;
        this.sortIndex = sortIndex;
    }

    /**
     * Built from existing sticker info, so it is always READY. A null bean leaves iconRes at 0 and
     * pkgName null.
     */
    public ImageDynamicStickerBean(DynamicStickerInfo bean, String displayName) {
        loadState = TYPE.READY;
        style = STYLE.NORMAL;
        this.source = bean;
        if (bean != null) {
            this.iconRes = bean.getIconRes();
        }
        this.displayName = displayName;
        if (bean != null) {
            this.pkgName = bean.getPkgName();
        }
    }

    /**
     * Equality compares pkgName only. A non-bean argument, or a null pkgName on this object, ends
     * in the catch and returns false, unless it is this object itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (obj == null) return false;
        try {
            ImageDynamicStickerBean another = (ImageDynamicStickerBean) obj;
            return this.pkgName.equals(another.pkgName);
        } catch (Exception ignore) {
        }
        return false;
    }
}
