/*
 * A RelativeLayout whose height is derived from its measured width and a ratio attribute that
 * defaults to 1. The derived height is applied in the first measure pass and cached in
 * measureSpec.
 */
package com.module.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import camera.photo.beauty.editor.R;

public class RatioRelativeLayout extends RelativeLayout {

    private float ratio;

    private int measureSpec;

    public RatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RatioRelativeLayout);
        ratio = arr.getFloat(R.styleable.RatioRelativeLayout_ratio, 1f);
        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only while measureSpec is still 0: for example, a width of 400px and a ratio of 0.5 give
        // an exact 200px height and a new layout request. Later passes keep the size computed by
        // RelativeLayout.
        if (measureSpec == 0) {
            measureSpec = MeasureSpec.makeMeasureSpec((int) (ratio * getMeasuredWidth()), MeasureSpec.EXACTLY);
            setMeasuredDimension(getMeasuredWidth(), MeasureSpec.getSize(measureSpec));
            requestLayout();
        }
    }
}
