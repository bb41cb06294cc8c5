/*
 * Keeps one store item's button text in step with its state: Apply when LocalResManager has the
 * package, the percent while a download for the item's URL runs, and Download otherwise. A tap
 * either posts a SelectEvent for the package or starts the download through ResDownloadManager.
 * Progress and errors come from ResDownloadManager and are matched by URL, while completion
 * arrives as an OnStoreResEvent matched by package name. Both subscriptions last only while the
 * view is attached, and nothing happens until setResource has been called.
 */
package com.module.store.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.module.store.LocalResManager;
import com.module.store.OnStoreResEvent;
import com.module.store.ResDownloadManager;
import com.snail.download.DownloadListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import camera.photo.beauty.editor.R;
import unnamed.DownloadTask;
import unnamed.EventTracker;
import unnamed.SelectEvent;

/**
 * A store item's button: Download, then the download's percent, then Apply once the package is on
 * the phone. Apply posts the item's SelectEvent, which the screen that opened the store acts on.
 */
public class StoreDownloadButton extends TextView implements View.OnClickListener, DownloadListener {

    private LocalResManager.ResType resType;
    private String resUrl;
    private String resId;
    private int applyFrom;
    private String statPage;
    private String applyText;
    /**
     * Set from the tap that starts a download until an error or the completion event; it stops
     * refresh from writing Download over the percent and blocks a second download.
     */
    private boolean downloading;

    public StoreDownloadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setOnClickListener(this);
    }

    /** Style 2 is the dialog's wide button; others the list's small one. */
    public void setButtonStyle(int style) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.rgb(0xFF, 0x8A, 0x3D));
        // The corner radius in dp is converted to pixels: 22 dp at density 3 gives 66 px.
        background.setCornerRadius((style == 2 ? 22 : 14) * getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    /** Where the store was opened from (home, camera, edit, template). */
    public void setApplyFrom(int applyFrom) {
        this.applyFrom = applyFrom;
    }

    public void setStaticsPageName(String statPage) {
        this.statPage = statPage;
    }

    public void setBtnApplyStr(String applyText) {
        this.applyText = applyText;
        // The setters call refresh at once, so the text follows the new values.
        refresh();
    }

    /** The item: its kind, its package's address and its package name. */
    public void setResource(LocalResManager.ResType type, String resUrl, String resId, int position) {
        this.resType = type;
        this.resUrl = resUrl;
        this.resId = resId;
        refresh();
    }

    private boolean isLocal() {
        // Type and package name must both be set before the package can count as present.
        return resType != null && resId != null && LocalResManager.getInstance().exists(resType, resId);
    }

    private void refresh() {
        if (isLocal()) {
            // An empty or unset custom text falls back to the default Apply string.
            setText(TextUtils.isEmpty(applyText) ? getContext().getString(R.string.store_apply) : applyText);
        } else if (!downloading) {
            setText(R.string.store_download);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps do nothing until setResource has given a type.
        if (resType == null) {
            return;
        }
        if (isLocal()) {
            EventTracker.create("store_apply_c").addParam("eb_key1", statPage).addParam("eb_key2", applyFrom).report();
            EventBus.getDefault().post(new SelectEvent(resId));
        } else if (!downloading) {
            downloading = true;
            setText(getContext().getString(R.string.store_percent, 0));
            // The download is identified by its URL, which isMine compares against.
            ResDownloadManager.getInstance().download(resType, resUrl, resId, null);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listening starts and stops with attachment; events that arrive while detached are not
        // heard, and downloading keeps its last value.
        ResDownloadManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    private boolean isMine(DownloadTask task) {
        // Tasks are matched by URL only, so every attached button with the same URL reacts to the
        // same task.
        return task != null && TextUtils.equals(task.getUrl(), resUrl);
    }

    @Override
    public void onProgress(DownloadTask task, int progress) {
        if (isMine(task)) {
            setText(getContext().getString(R.string.store_percent, progress));
        }
    }

    @Override
    public void onError(DownloadTask task, int code, String message) {
        if (isMine(task)) {
            // An error resets the button so the next tap starts the download again.
            downloading = false;
            setText(R.string.store_download);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnStoreResEvent event) {
        // Completion is matched by package name; refresh then shows Apply if the package is now
        // present, or Download if it is not.
        if (TextUtils.equals(event.getResId(), resId)) {
            downloading = false;
            refresh();
        }
    }
}
