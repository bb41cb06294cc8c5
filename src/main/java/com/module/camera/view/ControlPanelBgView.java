package com.module.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.library.utils.DisplayUtils;

import unnamed.CameraSettings;

/**
 * The white bars around the preview for the size mode (3:4 from the top; 1:1 below a 56dp bar;
 * none on the full screen) and the timer's countdown. After prepareModeChange it takes the new
 * size mode from CameraSettings and hands it to its panel.
 */
public class ControlPanelBgView extends View {

    private final Paint barPaint = new Paint();
    private final Paint countdownPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PanelCallback callback;
    private int modeIndex;
    private String countdown;

    public ControlPanelBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setColor(Color.WHITE);
        countdownPaint.setColor(Color.WHITE);
        countdownPaint.setTextAlign(Paint.Align.CENTER);
        countdownPaint.setTextSize(72 * getResources().getDisplayMetrics().scaledDensity);
        countdownPaint.setShadowLayer(8, 0, 0, Color.BLACK);
    }

    public void setCallback(PanelCallback callback) {
        this.callback = callback;
    }

    public void setModeIndex(int modeIndex) {
        this.modeIndex = modeIndex;
        invalidate();
    }

    /** The size mode is about to change: once it is stored, the bars and the panel follow it. */
    public void prepareModeChange() {
        if (callback != null) {
            callback.onPanelReset();
        }
        post(new Runnable() {
            @Override
            public void run() {
                int mode = CameraSettings.getSizeMode();
                setModeIndex(mode);
                if (callback != null) {
                    callback.setModeIndex(mode);
                }
            }
        });
    }

    public void showCountdown(String text) {
        countdown = text;
        invalidate();
    }

    public void hideCountdown() {
        countdown = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (modeIndex == 0) {
            canvas.drawRect(0, width * 4 / 3f, width, height, barPaint);
        } else if (modeIndex == 1) {
            int top = DisplayUtils.dp2px(getContext(), 56f);
            canvas.drawRect(0, 0, width, top, barPaint);
            canvas.drawRect(0, top + width, width, height, barPaint);
        }
        if (countdown != null) {
            canvas.drawText(countdown, width / 2f, height / 2f, countdownPaint);
        }
    }
}
