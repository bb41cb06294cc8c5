/*
 * A sticker package's download overlay shows progress for one task id and offers a button that
 * cancels that task. Its children are inflated on the first attach, and a task id set earlier is
 * stored and passed to the progress view then. While attached it listens to the shared download
 * manager and reports completion of its own task to a DownloadStateListener. It shows a failure
 * toast only when the download was started by the user.
 */
package com.module.edit.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.module.store.ResDownloadManager;
import com.snail.download.Downloader;

import unnamed.DownloadTask;

public class StickerDownloadProcessLayout extends FrameLayout implements View.OnClickListener {

    private StickerDownloadProgressView progressView;
    private String taskId;
    private ImageView controlButton;
    /**
     * Optional owner callback; a null value means events are handled here but not passed on.
     */
    private DownloadStateListener downloadListener;
    //是否是用户点出来的下载
    private boolean userTriggerDownload;

    public StickerDownloadProcessLayout(@NonNull Context context) {
        super(context);
    }

    public StickerDownloadProcessLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerDownloadProcessLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Children are inflated on the first attach, so progressView and controlButton are null
        // until then.
        if (getChildCount() == 0) {
            LayoutInflater.from(getContext()).inflate(R.layout.view_sticker_download_process, this, true);
        }
        progressView = findViewById(R.id.progress_view);
        progressView.setTaskId(taskId);
        controlButton = findViewById(R.id.control_btn);
        controlButton.setOnClickListener(this);
        // Registration is removed in onDetachedFromWindow, so a detached layout receives no
        // download events.
        ResDownloadManager.getInstance().addListener(downloadTaskListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(downloadTaskListener);
    }

    /**
     * 设置是否是用户点出来的下载，主动下载不展示
     *
     * @param userTriggerDownload
     */
    public void setUserTriggerDownload(boolean userTriggerDownload) {
        this.userTriggerDownload = userTriggerDownload;
    }

    /**
     * 设置 任务id 更新进度
     *
     * @param taskId
     */
    public void setTaskId(String taskId) {
        // The id is stored even before inflation; onAttachedToWindow passes it to the progress
        // view once that view exists.
        this.taskId = taskId;
        if (progressView != null) {
            progressView.setTaskId(taskId);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == controlButton) {
            // The task is cancelled before the owner is told, so onControlClick runs after the
            // cancel request has been made.
            ResDownloadManager.getInstance().cancelDownload(taskId);
            if (downloadListener != null) {
                downloadListener.onControlClick();
            }
        }
    }

    private Downloader.Listener downloadTaskListener = new Downloader.Listener() {
        @Override
        public void onTaskComplete(DownloadTask task) {
            // Only the task whose id equals this layout's taskId counts; completion events for
            // other packages are ignored.
            if (TextUtils.equals(task.getTaskId(), taskId)) {
                if (downloadListener != null) {
                    downloadListener.onDownloadComplete();
                }
            }
        }

        @Override
        public void onTaskFailed(DownloadTask task, int error, String msg) {
            // Failures are shown only for this layout's own download, when the user started it.
            // Background downloads fail without a message.
            if (userTriggerDownload && TextUtils.equals(task.getTaskId(), taskId)) {
                Toast.makeText(getContext(),R.string.download_fail,Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void setDownloadListener(DownloadStateListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * onDownloadComplete fires when this layout's task finishes, and onControlClick after the
     * control button has cancelled it.
     */
    public interface DownloadStateListener {
        void onDownloadComplete();
        void onControlClick();
    }
}
