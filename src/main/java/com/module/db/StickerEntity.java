package com.module.db;

import unnamed.ResourceBackedItem;

/** A sticker pack for the editor, kept on the phone. */
public class StickerEntity extends ResEntity {

    public ResourceBackedItem getResource() {
        return new ResourceBackedItem(getLocalPath());
    }
}
