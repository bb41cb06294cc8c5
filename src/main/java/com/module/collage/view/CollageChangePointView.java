/*
 * Draws the slide icon centered on each collage change point, turned 90 degrees for horizontal
 * points. The bitmap and its half sizes are computed once in the constructor, and
 * setCollageChangePointList swaps in a new point list and asks for a redraw.
 */
package com.module.collage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.collage.bean.CollageChangePoint;

import java.util.List;

import unnamed.ScreenUtils;

public class CollageChangePointView extends View {
    private Bitmap bitmap;
    private Paint paint;
    /**
     * Half of the bitmap size, used to center the icon on a point; integer division rounds odd
     * sizes down.
     */
    private int halfWidth;
    private int halfHeight;
    private List<CollageChangePoint> points;
    private static final int iconInsetPx = ScreenUtils.dpToPx(20.0F);

    public CollageChangePointView(Context context) {
        super(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setColor(Color.YELLOW);
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_collage_slide);
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
    }

    public void setCollageChangePointList(List<CollageChangePoint> collageChangePointList) {
        // The list reference itself is stored, so later changes by the caller show up on the next
        // redraw.
        points = collageChangePointList;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (points != null && points.size() > 0) {
            for (CollageChangePoint p : points) {
                // save and restore keep each point's translate and rotate from adding up across
                // points.
                canvas.save();
                canvas.translate(p.x, p.y);
                // The canvas is moved to the point first, so the rotation turns around the point;
                // the half-size shift is then applied in the rotated axes, so a 40 by 20 icon
                // moved by (-20, -10) still ends up centered.
                if (p.orientation == CollageChangePoint.Orientation.horizontal) {
                    canvas.rotate(90);
                    canvas.translate(-halfWidth, -halfHeight);
                } else {
                    canvas.translate(-halfWidth, -halfHeight);
                }
                canvas.drawBitmap(bitmap, 0, 0, paint);
                canvas.restore();
            }
        }
    }
}
