/*
 * Undo and redo buttons whose enabled state is polled from a HistoryListener. A Handler re-checks
 * the buttons every 500 ms while the window is visible, and also after each click. A screen-off
 * broadcast stops this polling and screen-on starts it again. The broadcast receiver is registered
 * while the view is attached to a window and unregistered when it is detached.
 */
package com.module.edit.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import camera.photo.beauty.editor.R;

public class HistoryView extends LinearLayout implements View.OnClickListener {

    private ImageView undoView;
    private ImageView redoView;

    private HistoryListener listener;

    public HistoryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HistoryView(Context context) {
        this(context, null);
    }

    public HistoryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        undoView = findViewById(R.id.edit_top_bar_revoke_l);
        redoView = findViewById(R.id.edit_top_bar_revoke_r);
        undoView.setOnClickListener(this);
        redoView.setOnClickListener(this);
    }

    /**
     * Stops polling while the screen is off and restarts it at once when the screen comes back on.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                refreshHandler.removeCallbacksAndMessages(null);
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                refreshHandler.sendEmptyMessage(1);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                updateButtons();
                // Removing any queued message before scheduling keeps a single pending refresh,
                // even when a message is sent while a delayed one is already waiting.
                this.removeMessages(1);
                this.sendEmptyMessageDelayed(1, 500);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Registered on every attach and paired with the unregister call in onDetachedFromWindow.
        getContext().registerReceiver(screenReceiver, screenIntentFilter);
        updateButtons();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Any exception from unregistering is swallowed, so detaching never fails here.
        try {
            getContext().unregisterReceiver(screenReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Polling runs only while the window is shown; INVISIBLE or GONE clears every pending
        // message.
        if (visibility == View.VISIBLE) {
            refreshHandler.sendEmptyMessage(1);
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            refreshHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) return;

        if (v == undoView) {
            listener.undo();
        } else if (v == redoView) {
            listener.redo();
        }
        // Refreshes right after the action instead of waiting up to 500 ms for the next poll.
        updateButtons();
    }

    public void updateButtons() {
        // Without a listener both buttons keep whatever state they last had.
        if (listener == null) return;

        // A disabled button is shown at half opacity, and undo and redo are checked separately.
        if (listener.canRedo()) {
            redoView.setEnabled(true);
            redoView.setAlpha(1F);
        } else {
            redoView.setEnabled(false);
            redoView.setAlpha(0.5F);
        }
        if (listener.canUndo()) {
            undoView.setEnabled(true);
            undoView.setAlpha(1F);
        } else {
            undoView.setEnabled(false);
            undoView.setAlpha(0.5F);
        }
    }

    public void setOnHistoryViewListener(HistoryListener listener) {
        this.listener = listener;
    }

    public interface HistoryListener {
        void undo();

        void redo();

        boolean canUndo();

        boolean canRedo();
    }
}
