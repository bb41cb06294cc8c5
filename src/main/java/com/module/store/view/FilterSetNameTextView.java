/*
 * Text view that paints a solid colour inside a rounded rectangle behind its text. The clip path
 * is rebuilt on every layout, and setBackgroundColor is redirected into a field that onDraw fills
 * within that path.
 */
package com.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.library.utils.DisplayUtils;
import com.module.AppApplication;

public class FilterSetNameTextView extends AppCompatTextView {

    /**
     * Computed once when the class loads, from the application context, as 3 dp in pixels.
     */
    private static final int cornerRadius = DisplayUtils.dp2px(AppApplication.getInstance(), 3.0F);

    public FilterSetNameTextView(Context context) {
        super(context);
    }

    public FilterSetNameTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterSetNameTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    private int bgColor;
    private Path clipPath = new Path();
    private RectF rect = new RectF();

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Resetting first stops the path from gathering older rectangles when the size changes.
        clipPath.reset();
        rect.set(0, 0, right - left, bottom - top);
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        clipPath.close();
    }

    @Override
    public void setBackgroundColor(int color) {
        bgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Clipping comes before both the fill and super.onDraw, so the text is also cut to the
        // rounded shape. restore removes the clip afterwards.
        canvas.save();
        canvas.clipPath(clipPath);
        canvas.drawColor(bgColor);
        super.onDraw(canvas);
        canvas.restore();
    }
}
