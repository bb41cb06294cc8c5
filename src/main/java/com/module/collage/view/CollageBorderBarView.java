/*
 * Bar with two seek bars, one for border width and one for corner rounding. Each progress change
 * goes straight to the listener for that bar, and the final value is logged when a drag ends.
 * setBarType uses the bars found in onFinishInflate, so the view must be inflated first.
 */
package com.module.collage.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.widget.SeekBar;

import camera.photo.beauty.editor.R;

import com.module.edit.view.base.BaseBarView;

import unnamed.EventLogger;

public class CollageBorderBarView extends BaseBarView implements SeekBar.OnSeekBarChangeListener {

    private AppCompatSeekBar borderSeekBar;
    private AppCompatSeekBar roundSeekBar;
    private BorderSizeChangeListener borderListener;
    private RoundSizeChangeListener roundListener;

    public CollageBorderBarView(Context context) {
        super(context);
    }

    public CollageBorderBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageBorderBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        borderSeekBar = findViewById(R.id.border_seek_bar);
        borderSeekBar.setOnSeekBarChangeListener(this);
        roundSeekBar = findViewById(R.id.round_seek_bar);
        roundSeekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void setBarType(BarType type) {
        super.setBarType(type);
        // setProgress fires onProgressChanged only when the value actually changes, so the
        // listeners hear these defaults (25 width, 0 rounding) whenever a bar held some other
        // value.
        borderSeekBar.setProgress(25);
        roundSeekBar.setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == borderSeekBar) {
            if (borderListener != null) borderListener.onBorderSizeChanged(progress);
        } else if (seekBar == roundSeekBar) {
            if (roundListener != null) roundListener.onRoundSizeChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == borderSeekBar) {
            EventLogger.event("border_width_o")
                    .param("eb_key1", seekBar.getProgress())
                    .report();
        } else if (seekBar == roundSeekBar) {
            EventLogger.event("border_round_o")
                    .param("eb_key1", seekBar.getProgress())
                    .report();
        }
    }

    public void setOnBorderSizeChangeListener(BorderSizeChangeListener listener) {
        borderListener = listener;
    }

    public void setOnRoundSizeChangeListener(RoundSizeChangeListener listener) {
        roundListener = listener;
    }

    public interface BorderSizeChangeListener {
        void onBorderSizeChanged(int size);
    }

    public interface RoundSizeChangeListener {
        void onRoundSizeChanged(int size);
    }
}
