package com.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/** The shutter: a larger control in the app's colour, with a ring that shows over the preview. */
public class TakePhotoButton extends ControlPanelImgView {

    public TakePhotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setColorMode(int colorMode) {
        super.setColorMode(colorMode);
        GradientDrawable shutter = new GradientDrawable();
        shutter.setShape(GradientDrawable.OVAL);
        shutter.setColor(Color.rgb(0xFF, 0x8A, 0x3D));
        shutter.setStroke((int) (4 * getResources().getDisplayMetrics().density),
                colorMode == 1 ? Color.WHITE : Color.rgb(0xF7, 0xD4, 0x5A));
        setBackground(shutter);
    }
}
