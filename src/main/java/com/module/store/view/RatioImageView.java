/*
 * An image view whose measured height is its measured width times a ratio read from the ratio XML
 * attribute. The parent's usual measurement runs first, and the height is then overridden.
 */
package com.module.store.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import camera.photo.beauty.editor.R;

/**
 * Description: 宽度保持不变, 高度动态 ＝ width * ratio
 */
public class RatioImageView extends AppCompatImageView {

    private float ratio;

    public RatioImageView(Context context) {
        this(context, null);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.RatioImageView);
        // The ratio defaults to 1, which gives a square view.
        ratio = arr.getFloat(R.styleable.RatioImageView_ratio, 1f);
        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a width of 300px and a ratio of 0.75, the height is 225px; the cast truncates any
        // fraction.
        setMeasuredDimension(getMeasuredWidth(), (int) (ratio * getMeasuredWidth()));
    }
}
