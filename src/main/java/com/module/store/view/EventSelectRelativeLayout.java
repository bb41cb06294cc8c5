/*
 * Layout that marks itself selected when an EventBus SelectEvent carries text equal to its package
 * name, and deselected for any other non-empty text. It registers on attach and unregisters on
 * detach, so only attached instances react. Delivery on the main thread keeps setSelected on the
 * UI thread.
 */
package com.module.store.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.SelectEvent;

public class EventSelectRelativeLayout extends RelativeLayout {
    private String pkgName;

    public EventSelectRelativeLayout(Context context) {
        super(context);
    }

    public EventSelectRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventSelectRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectEvent event) {
        // Null events and empty text are ignored and the current selection is kept. A view whose
        // pkgName is null never matches non-empty text, so it is always deselected.
        if (event == null || TextUtils.isEmpty(event.getText())) {
            return;
        }

        if (event.getText().equals(getPkgName())) {
            setSelected(true);
        } else {
            setSelected(false);
        }

    }
}
