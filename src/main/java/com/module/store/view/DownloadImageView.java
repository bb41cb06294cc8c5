/*
 * Image view that hides its own image while a resource is downloading or once it exists locally.
 * bind takes the resource type, download URL and local key, and picks LOADING, FINISH or NORMAL
 * from the current task and local storage. Download callbacks received between attach and detach
 * then move the state for the task whose URL matches. FINISH is sticky: later start, wait,
 * progress, pause or error events for the same URL leave it alone.
 */
package com.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.module.store.LocalResManager;
import com.module.store.ResDownloadManager;
import com.snail.download.DLDownLoadManager;
import com.snail.download.DownloadListener;

import unnamed.DownloadTask;

public class DownloadImageView extends AppCompatImageView implements DownloadListener {

    /**
     * LOADING and FINISH both hide the image while loading is enabled; NORMAL draws it.
     */
    public enum Status {
        NORMAL,
        LOADING,
        FINISH,
    }

    private String resKey;
    private String resUrl;
    /**
     * Starts false, so an unbound view draws its image normally and ignores callbacks until bind
     * turns this on.
     */
    private boolean loadingEnabled;

    private LocalResManager.ResType resType;
    private Status status = Status.NORMAL;

    public DownloadImageView(Context context) {
        super(context);
    }

    public DownloadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ResDownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Filling with a fully transparent colour leaves the canvas unchanged, so in LOADING or
        // FINISH only the image is left out; the background, drawn before onDraw, still shows.
        if (loadingEnabled) {
            if (status == Status.FINISH) {
                canvas.drawColor(Color.TRANSPARENT);
            } else if (status == Status.LOADING) {
                canvas.drawColor(Color.TRANSPARENT);
            } else {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    private boolean isSameTask(DownloadTask task, String url) {
        if (task == null || TextUtils.isEmpty(url) || task.getUrl() == null) {
            return false;
        }

        if (TextUtils.equals(task.getUrl(), url)) {
            return true;
        }
        return false;
    }

    /**
     * @param resType 资源类型
     * @param resUrl  下载地址
     * @param resKey  本地资源key
     */
    public void bind(LocalResManager.ResType resType, String resUrl, String resKey) {
        // The task is looked up by the safe-name form of the download URL. A running task gives
        // LOADING; an idle task gives NORMAL even when the file already exists locally. Only when
        // no task exists is local storage checked for FINISH.
        this.resType = resType;
        this.resUrl = resUrl;
        this.resKey = resKey;
        loadingEnabled = true;
        String taskKey = ResDownloadManager.toSafeName(this.resUrl);
        DownloadTask task = DLDownLoadManager.getInstance().getTask(taskKey);
        if (task != null) {
            if (task.isDownloading()) {
                status = Status.LOADING;
                invalidate();
            } else {
                status = Status.NORMAL;
                invalidate();
            }
        } else if (LocalResManager.getInstance().exists(this.resType, this.resKey)) {
            status = Status.FINISH;
            invalidate();
        } else {
            status = Status.NORMAL;
            invalidate();
        }
    }

    public void setLoadingEnable(boolean enable) {
        // Changes no status and does not redraw; the new value shows on the next draw or callback.
        this.loadingEnabled = enable;
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        if (loadingEnabled && isSameTask(task, this.resUrl)) {
            // Once FINISH is reached, no download event for the same URL can move the view back to
            // loading.
            if (status == Status.FINISH) return;
            status = Status.LOADING;
            invalidate();
        }
    }

    @Override
    public void onDownloadWait(DownloadTask task) {
        if (loadingEnabled && isSameTask(task, this.resUrl)) {
            if (status == Status.FINISH) return;
            status = Status.LOADING;
            invalidate();
        }
    }

    @Override
    public void onDownloadProgress(DownloadTask task, int percent) {
        if (loadingEnabled && isSameTask(task, this.resUrl)) {
            if (status == Status.FINISH) return;
            status = Status.LOADING;
            invalidate();
        }
    }

    @Override
    public void onDownloadPause(DownloadTask task) {
        if (loadingEnabled && isSameTask(task, this.resUrl)) {
            // Pause and error return to NORMAL unless the resource has already finished.
            if (status == Status.FINISH) return;
            status = Status.NORMAL;
            invalidate();
        }
    }

    @Override
    public void onDownloadError(DownloadTask task, int errorCode, String errMessage) {
        if (loadingEnabled && isSameTask(task, this.resUrl)) {
            if (status == Status.FINISH) return;
            status = Status.NORMAL;
            invalidate();
        }
    }

    @Override
    public void onDownloadComplete(DownloadTask task) {
        // Completion counts only if the resource is then found locally. If it is not, the status
        // stays as it was, for example LOADING.
        if (loadingEnabled && isSameTask(task, this.resUrl) &&
                LocalResManager.getInstance().exists(this.resType, this.resKey)) {
            status = Status.FINISH;
            invalidate();
        }
    }
}
