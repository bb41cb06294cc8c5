/*
 * Wraps a single URL and is valid only when it is non-empty and begins with "http".
 */
package com.module.store.bean;

import android.text.TextUtils;

public class UrlItemBean extends ValidatableBean {
    public String url;

    @Override
    public boolean isValid() {
        return !TextUtils.isEmpty(url) && url.startsWith("http");
    }
}
