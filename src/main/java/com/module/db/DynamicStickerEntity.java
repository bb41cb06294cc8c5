package com.module.db;

import unnamed.PluginStickerFilter;

/**
 * A camera sticker package, kept on the phone. The sticker panel names its file getPath and its
 * store id getPkgName, and reads its package through getState.
 */
public class DynamicStickerEntity extends ResEntity {

    public String getPath() {
        return getLocalPath();
    }

    public String getPkgName() {
        return getResId();
    }

    public PluginStickerFilter getState() {
        return new PluginStickerFilter(getLocalPath());
    }
}
