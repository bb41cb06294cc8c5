/*
 * Fills a yellow shape behind this layout's children whose top edge is an upward-bulging curve and
 * whose other sides follow the view's bounds. The curve depth is fixed from the screen width when
 * inflation finishes. onMeasure stores the measured size, onSizeChanged builds the path from it,
 * and onDraw fills that path. Drawing relies on both the inflation step and a size change having
 * run first.
 */
package com.module.main.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.library.utils.DisplayUtils;

/**
 * 曲线框
 */

public class CurveView extends LinearLayout {

    private Path curvePath;
    private Paint linePaint;

    // 控件的高度
    private int viewHeight = 0;
    // 控件的宽度
    private int viewWidth = 0;
    // 曲线所在的高度
    private float curveDepth = 0.1f;

    public CurveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CurveView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initCurve();
    }

    private void initCurve() {
        // 60 px per 1080 px of screen width: on a 1080 px screen the ends of the curve sit 60 px
        // below the top.
        curveDepth=DisplayUtils.getScreenWidth(getContext())*60f/1080;
        // 初始化画笔
        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#f7d45a"));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(10);
        // A layout draws nothing of its own unless told to.
        setWillNotDraw(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is kept; onSizeChanged builds the path from it.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 初始化曲线Path的路径
        curvePath = new Path();
        curvePath.moveTo(0, curveDepth);
        // 曲线类型：二阶贝塞尔曲线
        curvePath.quadTo(viewWidth / 2f, -curveDepth, viewWidth, curveDepth);
        // The path then runs down the right side and across the bottom; a FILL draw closes it back
        // to the start.
        curvePath.lineTo(viewWidth, viewHeight);
        curvePath.lineTo(0, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 绘制曲线框
        canvas.drawPath(curvePath, linePaint);
    }
}
