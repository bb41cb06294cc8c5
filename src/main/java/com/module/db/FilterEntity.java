package com.module.db;

import unnamed.FilterResourceItem;

/** A filter package, kept on the phone. */
public class FilterEntity extends ResEntity {

    public FilterResourceItem getResource() {
        return new FilterResourceItem(getLocalPath());
    }
}
