/*
 * Overlay that shows a looping Lottie animation and a translucent mask while a tracked resource is
 * downloading. bind sets the first state from the download manager's current task. After that,
 * download callbacks received between attach and detach switch the state: start, wait and progress
 * show loading; pause, error and complete return to normal. setLoadingEnable(false) clears the
 * state and stops the callbacks from having any effect until the next bind.
 */
package com.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.module.store.LocalResManager;
import com.module.store.ResDownloadManager;
import com.snail.download.DLDownLoadManager;
import com.snail.download.DownloadListener;

import unnamed.DownloadTask;

public class DownloadCircleProgressView extends FrameLayout implements DownloadListener {

    /**
     * NORMAL hides the animation and the mask; LOADING shows both, provided loading is enabled.
     */
    public enum Status {
        NORMAL,
        LOADING,
    }

    private String resKey;
    private LottieAnimationView lottieView;
    /**
     * Gates both the mask in onDraw and every callback. bind sets it back to true, so a view
     * reused in a list drops an earlier disable.
     */
    private boolean loadingEnabled = true;
    /**
     * Translucent white drawn over the whole view while loading.
     */
    private int maskColor = Color.parseColor("#21ffffff");
    private Status status = Status.NORMAL;

    public DownloadCircleProgressView(Context context) {
        super(context);
    }

    public DownloadCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DownloadCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initLottie() {
        // FrameLayout skips onDraw by default; without this line the loading mask would never be
        // painted.
        setWillNotDraw(false);
        lottieView = new LottieAnimationView(getContext());
        lottieView.setAnimation("lottie/downloading.json");
        lottieView.loop(true);
        addView(lottieView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The animation starts hidden and only appears through toggleAnimation(true).
        lottieView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The Lottie child is created only here. A view built in code and never inflated keeps
        // lottieView null, so toggleAnimation does nothing and only the mask reacts to state.
        initLottie();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window lifecycle, so a detached view gets no download events
        // and stays in whatever state it last had.
        ResDownloadManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask is drawn after the children's own background and content, so it tints the whole
        // view.
        if (loadingEnabled && status == Status.LOADING) {//控制透明层
            canvas.drawColor(maskColor);
        }

    }

    private boolean isSameTask(DownloadTask task, String sourceUrl) {
        // A null task, an empty key or a task without a URL never matches. Otherwise the match
        // needs exact string equality with the task URL.
        if (task == null || TextUtils.isEmpty(sourceUrl) || task.getUrl() == null) {
            return false;
        }

        if (TextUtils.equals(task.getUrl(), sourceUrl)) {
            return true;
        }
        return false;
    }


    public void setLoadingEnable(boolean enable) {
        this.loadingEnabled = enable;
        // Also resets the state to NORMAL and hides the animation, so turning loading off clears
        // any overlay at once.
        this.status = Status.NORMAL;
        toggleAnimation(false);
        invalidate();
    }

    public void bind(@NonNull LocalResManager.ResType type, @NonNull String resKey, @NonNull String resUrl) {
        this.resKey = resKey;
        // The task is looked up by the safe-name form of resKey. resUrl and type are accepted but
        // not read here.
        String taskKey = ResDownloadManager.toSafeName(this.resKey);
        DownloadTask task = DLDownLoadManager.getInstance().getTask(taskKey);
        loadingEnabled = true;
        // Only a task that is actively downloading shows loading. A missing task and a task that
        // exists but is not downloading both end in NORMAL.
        if (task != null) {
            if (task.isDownloading()) {
                status = Status.LOADING;
                toggleAnimation(true);
                invalidate();
            } else {
                status = Status.NORMAL;
                toggleAnimation(false);
                invalidate();
            }
        } else {
            status = Status.NORMAL;
            toggleAnimation(false);
            invalidate();
        }
    }

    @Override
    public void onDownloadStart(DownloadTask task) {
        // Start, wait and progress callbacks all force LOADING, so a view bound in the middle of a
        // download picks up the state at the next progress tick.
        if (loadingEnabled && isSameTask(task, this.resKey)) {
            status = Status.LOADING;
            toggleAnimation(true);
            invalidate();
        }
    }

    @Override
    public void onDownloadWait(DownloadTask task) {
        if (loadingEnabled && isSameTask(task, this.resKey)) {
            status = Status.LOADING;
            toggleAnimation(true);
            invalidate();
        }
    }

    @Override
    public void onDownloadProgress(DownloadTask task, int percent) {
        if (loadingEnabled && isSameTask(task, this.resKey)) {
            status = Status.LOADING;
            toggleAnimation(true);
            invalidate();
        }
    }

    @Override
    public void onDownloadPause(DownloadTask task) {
        // Pause, error and complete all return to NORMAL and hide the animation; no finished state
        // is kept in this view.
        if (loadingEnabled && isSameTask(task, this.resKey)) {
            status = Status.NORMAL;
            toggleAnimation(false);
            invalidate();
        }
    }

    @Override
    public void onDownloadError(DownloadTask task, int errorCode, String errMessage) {
        if (loadingEnabled && isSameTask(task, this.resKey)) {
            status = Status.NORMAL;
            toggleAnimation(false);
            invalidate();
        }
    }

    @Override
    public void onDownloadComplete(DownloadTask task) {
        if (loadingEnabled && isSameTask(task, this.resKey)) {
            status = Status.NORMAL;
            toggleAnimation(false);
            invalidate();
        }
    }

    /**
     * true makes the animation visible and starts it only if it is not already running, so
     * repeated progress events do not restart it. false cancels it and hides it.
     */
    public void toggleAnimation(boolean enable) {
        if (lottieView != null) {
            if (lottieView.getVisibility() != View.VISIBLE) {
                lottieView.setVisibility(View.VISIBLE);
            }
            if (enable) {
                if (!lottieView.isAnimating()) {
                    lottieView.playAnimation();
                }
            } else {
                lottieView.cancelAnimation();
                lottieView.setVisibility(View.GONE);
            }
        }
    }
}
