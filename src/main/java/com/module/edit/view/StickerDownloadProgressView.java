/*
 * Draws a ring that fills as one download task progresses. While the view is attached to a window,
 * it listens to the shared ResDownloadManager. Each onProgress call whose task id matches the one
 * set by setTaskId stores the percentage and redraws the view. onDraw paints the full track
 * circle, then an arc over it that starts at the top and sweeps clockwise for that share of 360
 * degrees.
 */
package com.module.edit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.module.store.ResDownloadManager;
import com.snail.download.DownloadListener;

import unnamed.DownloadTask;

/** A ring that fills as the download of its task goes on. */
public class StickerDownloadProgressView extends View implements DownloadListener {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint done = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private String taskId;
    private int percent;

    public StickerDownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3dp, converted to pixels; for example, density 2 gives a 6px ring.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        done.setStyle(Paint.Style.STROKE);
        done.setStrokeWidth(stroke);
        done.setColor(Color.rgb(0xFF, 0x8A, 0x3D));
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
        // Starting a new task clears the old task's fill, so the ring never shows another
        // download's progress.
        percent = 0;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while the view is attached, and onDetachedFromWindow
        // removes it again.
        ResDownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        // Every task's progress reaches this listener, so only events for this view's task id
        // change the ring; a null taskId never matches a non-null task id.
        if (TextUtils.equals(task.getTaskId(), taskId)) {
            percent = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by the full stroke width keeps the stroke, which is drawn centred on the
        // oval's edge, inside the view's bounds.
        float inset = track.getStrokeWidth();
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(ring, track);
        // A start angle of -90 is twelve o'clock, and the sweep is percent of a full turn; for
        // example, 25 gives 90 degrees, a quarter ring.
        canvas.drawArc(ring, -90, 360f * percent / 100, false, done);
    }
}
