package com.module.face.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The face camera's photo while it is scanned. */
public class ScanView extends ImageView {

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setImageView(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }
}
