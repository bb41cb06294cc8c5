/*
 * A ConstraintLayout that sizes itself from fractions of the screen dimensions captured when it is
 * created. The ratio_width, ratio_height and ratio_mode attributes choose which screen fraction
 * replaces each measure spec before ConstraintLayout measures.
 */
package com.module.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

import camera.photo.beauty.editor.R;

import unnamed.ScreenUtils;

public class RatioScreenConstraintLayout extends ConstraintLayout {
    private float screenWidth;
    private float screenHeight;
    private float widthRatio;
    private float heightRatio;
    private boolean hasWidthRatio;
    private boolean hasHeightRatio;
    private int mode = -1;

    /**
     * This constructor reads no attributes and leaves the screen size at 0, so mode stays -1, both
     * ratio flags stay false and the incoming specs pass through unchanged.
     */
    public RatioScreenConstraintLayout(Context context) {
        super(context);
    }


    public RatioScreenConstraintLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioScreenConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Read once here, so a later change in screen size is not reflected.
        screenWidth = ScreenUtils.screenWidth;
        screenHeight = ScreenUtils.screenHeight;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RatioScreenConstraintLayout);
        // A value that is missing or not positive means unset.
        widthRatio = arr.getFloat(R.styleable.RatioScreenConstraintLayout_ratio_width, -1f);
        heightRatio = arr.getFloat(R.styleable.RatioScreenConstraintLayout_ratio_height, -1f);
        mode = arr.getInt(R.styleable.RatioScreenConstraintLayout_ratio_mode, -1);

        hasWidthRatio = widthRatio > 0;
        hasHeightRatio = heightRatio > 0;

        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Mode 1 uses the height ratio for both dimensions: a screen height of 1920 and a ratio of
        // 0.25 give an exact 480x480.
        if (mode == 1) {
            super.onMeasure(
                    hasHeightRatio ? MeasureSpec.makeMeasureSpec((int) (screenHeight * heightRatio), MeasureSpec.EXACTLY) : widthMeasureSpec,
                    hasHeightRatio ? MeasureSpec.makeMeasureSpec((int) (screenHeight * heightRatio), MeasureSpec.EXACTLY) : widthMeasureSpec);

        } else if(mode == 2) {
            // Mode 2 uses the width ratio for both dimensions, or passes the incoming height spec
            // for both when the ratio is unset.
            super.onMeasure(
                    hasWidthRatio ? MeasureSpec.makeMeasureSpec((int) (screenWidth * widthRatio), MeasureSpec.EXACTLY) : heightMeasureSpec,
                    hasWidthRatio ? MeasureSpec.makeMeasureSpec((int) (screenWidth * widthRatio), MeasureSpec.EXACTLY) : heightMeasureSpec);

        } else {
            // Other modes: the first spec comes from screenHeight times heightRatio and the second
            // from screenWidth times widthRatio, each left as given when its ratio is unset.
            super.onMeasure(
                    hasHeightRatio ? MeasureSpec.makeMeasureSpec((int) (screenHeight * heightRatio), MeasureSpec.EXACTLY) : widthMeasureSpec,
                    hasWidthRatio ? MeasureSpec.makeMeasureSpec((int) (screenWidth * widthRatio), MeasureSpec.EXACTLY) : heightMeasureSpec);
        }
    }
}
