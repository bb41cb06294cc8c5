package com.module.edit.bean;

import unnamed.ResourceBackedItem;

/**
 * An editor sticker pack as the sticker bar lists it: its package name, the address it downloads
 * from (resId), its icon address, its name for the reports, and, once on the phone, its package.
 */
public class StickerPackageDataBean {

    public enum TYPE {
        NO_READY, DOWNLOADING, READY
    }

    public String pkgName;
    public String resId;
    public String iconUrl;
    public String statName;
    public TYPE status = TYPE.NO_READY;
    /** The user asked for the download (it shows its progress and failure). */
    public boolean userTriggerDownload;
    public ResourceBackedItem plugin;
}
