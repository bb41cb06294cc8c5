/*
 * One store category parsed from feed data: a type, a title and a list of items that each report
 * their own validity, plus a check on the category as a whole.
 */
package com.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class CategoryBean {
    public CategoryType type;
    public String title;
    public List<ValidatableBean> items;

    public enum CategoryType {
        BANNER,
        STICKER,
        FILTER,
        AD,
        TEMPLATE,
        DYNAMIC_STICKER
    }

    public boolean isValid() {
        // AD categories pass with no title, type or items. Every other type needs a non-empty
        // title, a type and at least one item; the items themselves are not checked here.
        if (type == CategoryType.AD) return true;
        return !TextUtils.isEmpty(title) &&
                type != null && items != null && items.size() > 0;
    }
}
