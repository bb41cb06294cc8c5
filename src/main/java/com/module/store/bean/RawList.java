/*
 * Pairs a label with an untyped list; nothing here checks what the list contains.
 */
package com.module.store.bean;

import java.util.List;

public class RawList {
    public String label;
    public List list;
}
