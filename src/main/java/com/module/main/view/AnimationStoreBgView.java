/*
 * Draws a pulsing orange badge background behind this layout's children. A translucent outer
 * circle grows and shrinks around a gradient-filled inner circle that carries a soft drop shadow.
 * An endless reversing animator feeds a 0..1 value into onAnimationUpdate, which sets the outer
 * radius and invalidates. onMeasure sizes the view as a square from the screen width, and
 * onSizeChanged builds the gradient and shadow for that size. Attach, detach and visibility
 * changes start, stop or reconnect the animator.
 */
package com.module.main.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.library.utils.DisplayUtils;
import com.module.AppApplication;

public class AnimationStoreBgView extends RelativeLayout implements ValueAnimator.AnimatorUpdateListener {

    /**
     * The pulse amplitude is 3.3% of the screen width, e.g. 35 px on a 1080 px screen (35.64
     * truncated).
     */
    private static final int maxRadius = (int)(DisplayUtils.getScreenWidth(AppApplication.getAppContext()) * 0.033);

    private Paint gradientPaint;
    private Paint fillPaint;
    private Shader gradientShader;
    /**
     * Diameter of the inner circle, recomputed in every onMeasure from the screen width and scale.
     */
    private int circleSize;
    private ValueAnimator pulseAnimator;
    private float currentRadius;
    private Paint shadowPaint;
    private float scale = 1f;

    public AnimationStoreBgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimationStoreBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
        // Hardware rendering on older platform releases ignores a shadow layer on shapes other
        // than text, so this view is drawn in software to show the inner circle's shadow.
        this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void initPaints() {

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(0x21f5ad23);

        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // The value runs from 0 to 1 in 1 s and back again forever, so the ring grows and shrinks
        // on a 2 s cycle; it starts at construction, before the view has a size.
        pulseAnimator = new ValueAnimator();
        pulseAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        pulseAnimator.setFloatValues(0f, 1.0f);
        pulseAnimator.setDuration(1000);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.addUpdateListener(this);
        pulseAnimator.start();

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setAlpha(0xb2);
    }

    /**
     * Only the inner circle and the view size scale; requestLayout leads onMeasure to recompute
     * circleSize, while maxRadius stays fixed.
     */
    public void setScale(float scale) {
        this.scale = scale;
        this.requestLayout();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        float val = (float) animator.getAnimatedValue();
        // Example at screen width 1080 and scale 1: circleSize is 299, so the radius swings from
        // 149 (integer half) to 184, which is half the 369 px view, so at its peak the ring
        // reaches the edges.
        currentRadius = (circleSize / 2 + val * maxRadius);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0)
            return;

        //画外圆
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, currentRadius, fillPaint);

        //画阴影
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleSize / 2, shadowPaint);

        //画内圆
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, circleSize / 2, gradientPaint);

        // draw children
        super.dispatchDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored; the view is always a square of circleSize plus twice
        // maxRadius, e.g. 299 + 70 = 369 px.
        circleSize = (int) (DisplayUtils.getScreenWidth(getContext()) * 0.277 * scale);
        int size = circleSize + maxRadius * 2;
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The gradient runs diagonally across the whole view, so the inner circle shows only its
        // middle part.
        gradientShader = new LinearGradient(0, 0, w, h, new int[]{0xfff5af29, 0xfff57f29}, null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradientShader);

        // The shadow paint draws a glow with blur radius 10, shifted 2 dp downward, under the
        // inner circle.
        shadowPaint.setShadowLayer(10, 0, DisplayUtils.dp2px(AppApplication.getAppContext(),2), 0xfff5af29);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The update listener that a detach removed comes back with the window.
        pulseAnimator.removeUpdateListener(this);
        pulseAnimator.addUpdateListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After leaving the window the animator is stopped, and its listeners are cleared so it no
        // longer calls into this view.
        pulseAnimator.cancel();
        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.removeAllUpdateListeners();
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // 控件显示出来的时候播放,隐藏的时候停止
        if (pulseAnimator != null) {
            // Starting only when not running avoids restarting the pulse from its smallest size on
            // repeated visible events.
            if(visibility == View.VISIBLE){
                if(!pulseAnimator.isRunning()) {
                    pulseAnimator.start();
                }
            }else{
                pulseAnimator.cancel();
            }
        }
    }
}
