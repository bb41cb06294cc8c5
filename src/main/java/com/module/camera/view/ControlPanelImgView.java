package com.module.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.ControlKeys;

/**
 * A camera control: a round button with its action's name. A button given several actions (size,
 * flash, timer) moves to the next one on each tap, when the listener takes it. Colour mode 0 is
 * dark on the white bars, 1 light over the preview; the button turns against the phone's turn so
 * that it reads upright.
 */
public class ControlPanelImgView extends ImageView implements View.OnClickListener {

    /**
     * Hears the taps. The normal panel answers onControlClick, the face panel onControlItemClick:
     * each name leads to the other's unless overridden. A false answer leaves the button as it was.
     */
    public interface ButtonClickListener {
        default boolean onControlClick(ControlKeys.ControlAction action) {
            return onControlItemClick(action);
        }

        default boolean onControlItemClick(ControlKeys.ControlAction action) {
            return false;
        }
    }

    private ControlKeys.ControlAction[] actions = new ControlKeys.ControlAction[0];
    private int index;
    private ButtonClickListener callback;
    private int colorMode;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GradientDrawable circle = new GradientDrawable();

    public ControlPanelImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        circle.setShape(GradientDrawable.OVAL);
        setBackground(circle);
        setOnClickListener(this);
        setColorMode(0);
    }

    public void setActions(ControlKeys.ControlAction[] actions) {
        setActions(0, actions);
    }

    public void setActions(int index, ControlKeys.ControlAction[] actions) {
        this.actions = actions;
        setModeIndex(index);
    }

    /** Shows the action at this index, without a tap. */
    public void setModeIndex(int index) {
        this.index = actions.length == 0 ? 0 : Math.max(0, Math.min(index, actions.length - 1));
        if (actions.length > 0) {
            setContentDescription(getResources().getString(actions[this.index].getLabel()));
        }
        invalidate();
    }

    public void setCallback(ButtonClickListener callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if (callback == null || actions.length == 0) {
            return;
        }
        int next = actions.length > 1 ? (index + 1) % actions.length : index;
        if (callback.onControlClick(actions[next])) {
            setModeIndex(next);
        }
    }

    /** On the full-screen preview the buttons are light, on the bars dark. */
    public void onSizeModeChanged(int sizeMode) {
        setColorMode(sizeMode == 2 ? 1 : 0);
    }

    public void setColorMode(int colorMode) {
        this.colorMode = colorMode;
        circle.setColor(colorMode == 1 ? Color.argb(0x66, 0, 0, 0) : Color.rgb(0xF2, 0xF2, 0xF2));
        textPaint.setColor(colorMode == 1 ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
        invalidate();
    }

    /** The phone's turn in degrees; the button turns back by as much. */
    public void updateModeIndex(int rotation) {
        setRotation(-rotation);
    }

    public void setStyle(int rotation) {
        updateModeIndex(rotation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (actions.length > 0) {
            String label = getResources().getString(actions[index].getLabel());
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
            canvas.drawText(label, getWidth() / 2f, y, textPaint);
        }
    }
}
