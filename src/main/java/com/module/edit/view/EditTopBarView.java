/*
 * Top bar with a back button, a save button and a title, all looked up from child views once
 * inflation has finished. Back and save taps reach one listener as a single call with a numeric
 * code. Setters toggle the save button's enabled state, its visibility and the title text.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

public class EditTopBarView extends ConstraintLayout implements View.OnClickListener {

    private ImageView backView;
    private TextView saveView;
    private ClickListener listener;
    private TextView titleView;

    public EditTopBarView(Context context) {
        this(context, null);
    }

    public EditTopBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Views are only found here, so this bar must be inflated from XML with these child ids, and
     * the setters below need this step to have run first.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backView = findViewById(R.id.edit_top_bar_back);
        saveView = findViewById(R.id.edit_top_bar_save);
        titleView = findViewById(R.id.edit_top_bar_title);

        backView.setOnClickListener(this);
        saveView.setOnClickListener(this);
    }

    public void setOnEditTopBarClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // No listener means taps are dropped.
        if (listener == null) return;
        if (v == backView) {
            listener.onTopBarClick(v, 0);
        } else if (v == saveView) {
            listener.onTopBarClick(v, 1);
        }
    }

    public void setSaveViewEnabled(boolean enabled) {
        saveView.setEnabled(enabled);
        // A disabled save button is drawn at half opacity so its state is visible.
        saveView.setAlpha(enabled ? 1F : 0.5F);
    }

    public void setTitle(@StringRes int title) {
        titleView.setText(title);
    }

    public void setSaveViewisShow(boolean isShow) {
        // INVISIBLE rather than GONE keeps the button's space, so the title and back button do not
        // move when save is hidden.
        saveView.setVisibility(isShow?VISIBLE:INVISIBLE);
    }

    public interface ClickListener {

        /**
         * @param which 0:back 1:save
         */
        void onTopBarClick(View v, int which);
    }
}
