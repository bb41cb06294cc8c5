/*
 * Abstract bottom bar that inflates a fixed layout with back and OK buttons and a centre
 * container. Subclasses supply the container's content through createCenterView. Button taps are
 * forwarded to an optional Callback.
 */
package com.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

public abstract class EditBottomBarView extends FrameLayout implements View.OnClickListener {

    protected FrameLayout centerContainer;
    private ImageView backButton;
    private ImageView okButton;

    private Callback callback;

    public EditBottomBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Runs from the constructor, so createCenterView is called before the subclass constructor
        // body and its field initializers, and subclasses must not depend on their own state
        // there.
        initView(attrs);
    }

    protected void initView(AttributeSet attrs) {
        // Attaches the inflated views directly to this FrameLayout; the lookups below need this to
        // have happened first.
        LayoutInflater.from(getContext()).inflate(R.layout.view_edit_bottom_bar, this);
        backButton = findViewById(R.id.edit_bottom_bar_back);
        okButton = findViewById(R.id.edit_bottom_bar_ok);
        centerContainer = findViewById(R.id.center_container);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        centerContainer.addView(createCenterView());
    }

    protected abstract View createCenterView();

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Without a callback, taps on either button do nothing.
        if (callback == null) return;
        // Matches the clicked view by identity against the two stored buttons; any other view that
        // uses this listener is ignored.
        if (v == backButton) {
            callback.onBackClick();
        } else if (v == okButton) {
            callback.onOkClick();
        }
    }

    public interface Callback {
        void onBackClick();

        void onOkClick();
    }
}
