package com.library.gpuimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the renderer's picture view, which draws a picture through a filter chain: here it
 * shows the picture as it is and keeps the filter that is set; a render request redraws it.
 */
public class GPUImageView extends ImageView {

    private GPUImageFilter filter;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        invalidate();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void requestRender() {
        invalidate();
    }
}
