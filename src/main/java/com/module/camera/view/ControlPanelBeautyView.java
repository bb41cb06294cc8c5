/*
 * Lays out a row of buttons, one for each level from 0 to BeautyFilter.MAX_LEVEL, each tagged with
 * its level. A tap stores the level, marks the row again through refresh and tells the listener. A
 * size-mode change only swaps the text colour.
 */
package com.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import unnamed.BeautyFilter;

/** The beauty panel: off and levels 1 to 5; the chosen one is marked and told to the listener. */
public class ControlPanelBeautyView extends LinearLayout implements View.OnClickListener {

    public interface BeautyLevelListener {
        void onBeautyLevelChanged(int level);
    }

    private BeautyLevelListener listener;
    private int level;
    private int colorMode;

    public ControlPanelBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Children are added in level order, so a child's index equals its level; both refresh and
        // the tags depend on this.
        for (int i = 0; i <= BeautyFilter.MAX_LEVEL; i++) {
            TextView button = new TextView(context);
            button.setTag(i);
            button.setGravity(Gravity.CENTER);
            button.setText(i == 0 ? context.getString(R.string.beauty_off) : String.valueOf(i));
            button.setTextSize(15);
            button.setOnClickListener(this);
            int size = (int) (44 * getResources().getDisplayMetrics().density);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 8, 0, size / 8, 0);
            addView(button, params);
        }
        // level starts at 0, so the off button is marked before any tap.
        refresh();
    }

    public void setOnBeautyLevelSelectedListener(BeautyLevelListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag set in the constructor is a boxed Integer, hence the cast.
        level = (Integer) v.getTag();
        refresh();
        if (listener != null) {
            listener.onBeautyLevelChanged(level);
        }
    }

    public void onSizeModeChanged(int sizeMode) {
        // Size mode 2 gives colour mode 1, which is white text on every button; any other mode
        // gives dark text on all but the marked button.
        colorMode = sizeMode == 2 ? 1 : 0;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView button = (TextView) getChildAt(i);
            boolean chosen = i == level;
            button.setSelected(chosen);
            button.setBackgroundColor(chosen ? Color.rgb(0xFF, 0x8A, 0x3D) : Color.TRANSPARENT);
            button.setTextColor(chosen || colorMode == 1 ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));
        }
    }
}
