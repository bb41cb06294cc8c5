/*
 * Shows a ring at a point of the view for a moment. showFocus places it and schedules hide, and
 * hide clears the point through reset so that onDraw draws nothing.
 */
package com.module.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The ring shown for a moment where the camera focuses. */
public class AutoFocusView extends View {

    private static final int SHOWN_MS = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * An x of -1 means no ring, because onDraw draws only while x is zero or more.
     */
    private int x = -1;
    private int y = -1;
    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public AutoFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(255, 200, 60));
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void showFocus(int x, int y) {
        this.x = x;
        this.y = y;
        // Dropping the pending hide first keeps the ring for the full 800 ms after the latest
        // call, not after the first one.
        removeCallbacks(hide);
        postDelayed(hide, SHOWN_MS);
        invalidate();
    }

    public void reset() {
        x = -1;
        y = -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (x >= 0) {
            canvas.drawCircle(x, y, 32 * getResources().getDisplayMetrics().density, paint);
        }
    }
}
