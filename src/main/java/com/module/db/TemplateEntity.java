package com.module.db;

import unnamed.TemplateResourceItem;

/** A collage template package, kept on the phone. */
public class TemplateEntity extends ResEntity {

    public TemplateResourceItem getResource() {
        return new TemplateResourceItem(getLocalPath());
    }

    /** The template's photo count and slots, as the gallery reads them. */
    public TemplateResourceItem getTemplateInfo() {
        return getResource();
    }
}
