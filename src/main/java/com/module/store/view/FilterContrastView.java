/*
 * Before/after comparison image. It normally shows the dst bitmap. A tap shows src and then, over
 * one second, wipes dst back in from the left edge. An animator drives progress from 1 to 0,
 * onDraw clips dst to the revealed width, and when the animation ends or is cancelled dst is set
 * back as the plain image.
 */
package com.module.store.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import unnamed.StatEvent;

public class FilterContrastView extends AppCompatImageView {
    private RectF clipRect = new RectF();
    private RectF drawRect = new RectF();
    private RectF tempRect = new RectF();
    private ValueAnimator animator;
    /**
     * 1 means none of dst is revealed and 0 means the wipe is done. At 0, onDraw draws only the
     * underlying image.
     */
    private float progress;

    private Bitmap dstBitmap;
    private Bitmap srcBitmap;

    public FilterContrastView(Context context) {
        this(context, null);
    }

    public FilterContrastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FilterContrastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator = new ValueAnimator();
        animator.setFloatValues(1f, 0f);
        animator.setDuration(1000);
        animator.addListener(new AnimatorListenerAdapter() {
            // Ending and cancelling both reset progress and restore dst, so the view never stays
            // on src.
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = 0.0f;
                setImageBitmap(dstBitmap);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                progress = 0.0f;
                setImageBitmap(dstBitmap);
                invalidate();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        setOnClickListener(new OnClickListener() {
            // Each tap sends the stat event, even when a bitmap is missing and no animation runs.
            @Override
            public void onClick(View view) {
                startAnimation();
                StatEvent.create("detail_filters_picture_c").send();
            }
        });
    }

    /**
     * Stored only for the next tap; it is not displayed until the animation starts.
     */
    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    public void setDstBitmap(Bitmap dstBitmap) {
        this.dstBitmap = dstBitmap;
        setImageBitmap(dstBitmap);
    }

    /**
     * Cancelling first fires onAnimationCancel, which sets dst. Setting src afterwards overrides
     * that, so the wipe always starts from src.
     */
    private void startAnimation() {
        if (srcBitmap == null || dstBitmap == null) return;
        animator.cancel();
        setImageBitmap(srcBitmap);
        animator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // clipRect covers the whole view, and only once a dst bitmap is present at layout time.
        if (dstBitmap != null) {
            clipRect.set(0f, 0f, right - left, bottom - top);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Also stops dstBitmap from being drawn when no animation has run, since progress is above
        // 0 only after startAnimation has checked both bitmaps.
        if (progress <= 0) return;
        int width = getWidth();
        tempRect.set(clipRect.left, clipRect.top, clipRect.right, clipRect.bottom);
        // With a width of 400 and progress 0.25, the clip moves 100 px left and spans -100 to 300,
        // so dst covers the left 300 px and src shows in the right 100 px.
        clipRect.offset(-width * progress, 0);
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawBitmap(dstBitmap, null, tempRect, null);
        canvas.restore();
        // Puts clipRect back so the next frame offsets from the full bounds instead of adding up
        // shifts.
        clipRect.set(tempRect.left, tempRect.top, tempRect.right, tempRect.bottom);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Ends a running wipe on dst once the view leaves the window; the listeners stay for the
        // next tap.
        animator.cancel();
    }
}
