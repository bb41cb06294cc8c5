/*
 * Shows a photo cropped to fill the view, with a horizontal line that sweeps down and back up
 * while a scan runs. startScan drives lineAt through a repeating animator, and each frame requests
 * a redraw. onDraw paints the line over the picture at that fraction of the height. stopScan
 * cancels the animator and sets lineAt to -1, which hides the line.
 */
package com.module.face.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The face camera's photo while it is scanned: a line sweeps down over it and back. */
public class ScanView extends ImageView {

    private final Paint linePaint = new Paint();
    private ValueAnimator sweep;
    /**
     * -1 means no line is drawn; values from 0 to 1 give the line's height as a fraction of the
     * view.
     */
    private float lineAt = -1;

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        linePaint.setColor(0xFF4FC3F7);
        linePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setImageView(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void startScan() {
        // Any sweep still running is stopped first, so two animators never drive lineAt at once.
        stopScan();
        sweep = ValueAnimator.ofFloat(0, 1);
        sweep.setDuration(1500);
        // REVERSE with INFINITE repeats goes from 0 to 1 in 1500 ms, then from 1 back to 0, until
        // stopScan cancels it.
        sweep.setRepeatMode(ValueAnimator.REVERSE);
        sweep.setRepeatCount(ValueAnimator.INFINITE);
        sweep.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lineAt = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        sweep.start();
    }

    public void stopScan() {
        if (sweep != null) {
            sweep.cancel();
            sweep = null;
        }
        lineAt = -1;
        invalidate();
    }

    /** Drops the scanned photo. */
    public void resetScan() {
        // Only the bitmap is cleared; a running sweep continues until stopScan is called.
        setImageBitmap(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (lineAt >= 0) {
            // For example, lineAt 0.5 on an 800px-high view draws the line at y = 400.
            float y = lineAt * getHeight();
            canvas.drawLine(0, y, getWidth(), y, linePaint);
        }
    }
}
