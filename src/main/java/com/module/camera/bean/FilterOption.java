/*
 * Describes one GPUImage filter choice with its name, optional subtitle, icon drawable, sort order
 * and selection flag.
 */
package com.module.camera.bean;

import android.content.res.Resources;
import android.support.annotation.DrawableRes;

import com.library.gpuimage.GPUImageFilter;
import com.module.AppApplication;

public class FilterOption {
    public int sortOrder;
    public String name;
    public String subtitle;
    @DrawableRes
    public int iconRes;
    public GPUImageFilter filter;
    public boolean selected = false;

    public FilterOption(String name, String subtitle, Resources resources, @DrawableRes int iconRes, GPUImageFilter filter) {
        this.name = name;
        this.resources = resources;
        this.iconRes = iconRes;
        this.filter = filter;
        this.subtitle = subtitle;
    }

    public FilterOption(String name, @DrawableRes int iconRes, GPUImageFilter filter) {
        this.name = name;
        this.iconRes = iconRes;
        this.filter = filter;
    }

    /**
     * Initialized before either constructor body runs, even though it sits last; the five-argument
     * constructor then replaces it, while the three-argument one keeps the application's
     * Resources.
     */
    public Resources resources = AppApplication.getInstance().getResources();
}
