package com.library.gpuimage;

import android.graphics.Bitmap;

/** Stand-in for the renderer's lookup-table filter: it keeps the table picture it is given. */
public class GPUImageLookupFilter extends GPUImageFilter {

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
