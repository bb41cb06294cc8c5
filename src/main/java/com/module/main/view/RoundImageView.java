/*
 * Clips whatever the ImageView draws to a rounded rectangle the size of the view; a radius of zero
 * or less leaves the drawing square.
 */
package com.module.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView whose content is clipped to a rounded rectangle of the given corner radius.
 */
public class RoundImageView extends ImageView {

    private int radius;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    /**
     * The radius is in pixels, as addRoundRect takes it, and invalidate makes the new value show
     * on the next draw.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw from the current width and height, so it follows
        // resizes; the clip has to come before super.onDraw to shape the image.
        if (radius > 0) {
            clipPath.reset();
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
