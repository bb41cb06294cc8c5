/*
 * Turns a touch-and-hold into a compare gesture. When a listener is set, pressing calls
 * onComparePressed and shows the pressed state. Lifting or cancelling clears the pressed state and
 * calls onSwitchDone. Every touch event is consumed. With no listener, the view behaves as a plain
 * ImageView.
 */
package com.module.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * The compare button: while it is held the screen shows the original, and letting go shows the
 * result again.
 */
public class ContrastView extends ImageView {

    public interface OnCompareListener {
        void onComparePressed();

        void onSwitchDone();
    }

    private OnCompareListener listener;

    public ContrastView(Context context) {
        super(context);
    }

    public ContrastView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnContrastViewTouchListener(OnCompareListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touches get the ImageView's usual handling.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                listener.onComparePressed();
                return true;
            case MotionEvent.ACTION_UP:
            // A cancel, for example when a parent takes the gesture, ends the compare just as
            // lifting does, so the result is always shown again.
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                listener.onSwitchDone();
                return true;
            default:
                // Moves and other events are consumed too, so the gesture stays with this view
                // until it ends.
                return true;
        }
    }
}
