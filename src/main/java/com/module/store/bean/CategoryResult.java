/*
 * Top-level store result with a name, a version and a category list. It is valid only with a
 * non-empty name and at least one category.
 */
package com.module.store.bean;

import android.text.TextUtils;

import java.util.List;

public class CategoryResult {
    public String name;
    public int version;
    public List<CategoryBean> categories;

    public boolean isValid() {
        return !TextUtils.isEmpty(name) && categories != null && categories.size() > 0;
    }
}
