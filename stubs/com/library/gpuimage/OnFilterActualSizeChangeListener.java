package com.library.gpuimage;

import android.graphics.RectF;

/** Stand-in for the renderer's hook: a filter told the view's size and the region shown. */
public interface OnFilterActualSizeChangeListener {

    void onFilterActualSizeChanged(int width, int height, RectF displayRegion);
}
