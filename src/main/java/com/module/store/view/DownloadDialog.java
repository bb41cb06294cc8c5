/*
 * A bottom-style dialog that shows a resource's cover image and then either a download button or
 * an unlock button for a rewarded unlock. DownloadDialogBuilder collects the options, and build()
 * copies them into the dialog through private setters before it is shown. onCreate() reads those
 * fields, binds the views and calls updateViews(), which picks the visible controls from state,
 * rewardMode and whether RewardManager already counts the resource as rewarded. While attached,
 * the dialog is registered as a RewardManager listener, and the unlock button hands the top
 * activity to RewardManager for the resource.
 */
package com.module.store.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.bumptech.glide.Glide;
import com.module.store.LocalResManager;
import com.module.store.RewardManager;

import unnamed.ActivityStack;
import unnamed.EventTracker;
import unnamed.ScreenUtils;

public class DownloadDialog extends Dialog implements View.OnClickListener, RewardManager.RewardListener {

    /**
     * Receives onShow when the dialog attaches; if set, it is also responsible for dismissing on
     * close.
     */
    private DownloadDialogListener listener;
    private String coverUrl;
    private String resName;
    private String resId;
    private int position;
    /**
     * tipsText, tipsResId and message are three tip sources; updateViews uses the first one that
     * is present, in that order.
     */
    private String tipsText;
    @StringRes
    private int tipsResId;
    private SpannableStringBuilder message;
    /**
     * Set from the builder and then overwritten by updateViews for states 1 and 2; for any other
     * state it selects between the unlock and download layouts.
     */
    private boolean rewardMode; // Reward mode
    private String btnApplyText;
    private String statPage;
    private LocalResManager.ResType resType;
    private int applyFrom;
    /**
     * Display state read by updateViews: 1 shows the download layout, 2 shows the unlock layout,
     * and any other value, including this default of 3, defers to rewardMode.
     */
    private int state = 3;

    private ImageView banner;
    private LinearLayout outsideLayout;
    private View unlockButton;
    private View downloadLayout;
    private TextView tipsView;
    private StoreDownloadButton downloadButton;

    /**
     * Private so that instances come only from DownloadDialogBuilder.build, which fills the fields
     * before onCreate reads them.
     */
    private DownloadDialog(@NonNull Context context) {
        super(context, R.style.TransparentDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_store_download);
        Window window = getWindow();
        if (window != null) {
            // Stretches the dialog to full width while keeping the content height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Only the close view, or the system back action, can dismiss the dialog.
        setCanceledOnTouchOutside(false);

        findViewById(R.id.close_view).setOnClickListener(this);

        banner = findViewById(R.id.dialog_banner);
        outsideLayout = findViewById(R.id.ly_outside);
        unlockButton = findViewById(R.id.unlock_btn);
        unlockButton.setOnClickListener(this);
        downloadLayout = findViewById(R.id.download_layout);
        tipsView = findViewById(R.id.tips);
        tipsView.setVisibility(View.GONE);

        Glide.with(getContext())
                .load(coverUrl)
                .placeholder(R.drawable.icon_photo_default)
                .into(banner);

        downloadButton = findViewById(R.id.download_btn);
        downloadButton.setButtonStyle(2);
        downloadButton.setApplyFrom(applyFrom);
        downloadButton.setStaticsPageName(statPage);
        // An empty or null text keeps the button's own label.
        if (!TextUtils.isEmpty(btnApplyText)) {
            downloadButton.setBtnApplyStr(btnApplyText);
        }

        // if package is rewarded, show download UI
        if (RewardManager.getInstance().isRewardedPkg(resId)) {
            // An already rewarded package always gets the download layout, whatever state the
            // builder passed; for example, state 2 becomes 1.
            state = 1;
            updateViews(true);
        } else {
            updateViews(false);
        }
    }

    /**
     * Sets the tip text and the visibility of the tip, unlock button and download layout.
     * isRewarded is true only when onCreate found the package already rewarded.
     */
    private void updateViews(boolean isRewarded) {
        // With tipsText "" and tipsResId 0 but a non-null message, the spannable message is shown;
        // with all three absent, hasTip stays false.
        boolean hasTip = true;
        if (!TextUtils.isEmpty(tipsText)) {
            tipsView.setText(tipsText);
        } else if (tipsResId != 0) {
            tipsView.setText(tipsResId);
        } else if (message != null) {
            tipsView.setText(message);
        } else {
            hasTip = false;
        }

        // update UI
        if (state == 1) {
            rewardMode = false;
            if (hasTip) tipsView.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
            downloadButton.setResource(resType, resName, resId, position);
        } else if (state == 2) {
            rewardMode = true;
            // Without a caller-supplied tip, the default reward message fills in, because the
            // unlock layout always shows the tip view.
            if (!hasTip) tipsView.setText(R.string.dialog_reward_msg_1);
            tipsView.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);

            // If the package is not yet rewarded, RewardManager is unbound from a live top
            // activity before the user presses unlock.
            if (!isRewarded) {
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null && !activity.isFinishing()) {
                    RewardManager.getInstance().unbindActivity(activity);
                }
            }
        } else {
            // Reached for every state except 1 and 2.
            if (rewardMode) {
                if (isRewarded) { // unlock success
                    tipsView.setVisibility(View.GONE);
                    unlockButton.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);
                    downloadButton.setResource(resType, resName, resId, position);
                } else { // unlock failure
                    if (!hasTip) tipsView.setText(R.string.dialog_reward_msg_1);
                    tipsView.setVisibility(View.VISIBLE);
                    unlockButton.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.GONE);

                    // Same unbinding as the not-rewarded path of state 2.
                    Activity activity = ActivityStack.getTopActivity();
                    if (activity != null && !activity.isFinishing()) {
                        RewardManager.getInstance().unbindActivity(activity);
                    }
                }
            } else {
                if (hasTip) tipsView.setVisibility(View.VISIBLE);
                unlockButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                downloadButton.setResource(resType, resName, resId, position);
            }
        }

        // Adds 20dp of bottom padding once any of the three controls is visible.
        if (hasVisibleView(tipsView, unlockButton, downloadLayout)) {
            outsideLayout.setPadding(0, 0, 0, ScreenUtils.dpToPx(20.0F));
        }
    }

    /**
     * Tolerates a null array and null entries; returns on the first VISIBLE view found.
     */
    private boolean hasVisibleView(View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener and the tracking event fire on each attach; an empty statPage is reported
        // as "unknown".
        if (listener != null) listener.onShow();
        EventTracker.create("video_detail_s")
                .addParam("eb_key1", TextUtils.isEmpty(statPage) ? "unknown" : statPage)
                .addParam("eb_key2", resId)
                .report();

        // Paired with removeRewardListener in onDetachedFromWindow, so the manager keeps no
        // reference once the dialog leaves the window.
        RewardManager.getInstance().addRewardListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        RewardManager.getInstance().removeRewardListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_view:
                if (listener != null) {
                    // With a listener set, the dialog does not dismiss itself, so onClose must do
                    // it.
                    listener.onClose(this);
                } else {
                    this.dismiss();
                }
                break;
            case R.id.unlock_btn:
                EventTracker.create("video_detail_yes_c")
                        .addParam("eb_key1", TextUtils.isEmpty(statPage) ? "unknown" : statPage)
                        .addParam("eb_key2", resId)
                        .report();
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Nothing happens if there is no top activity or it is finishing.
                    RewardManager.getInstance().bindActivity(activity, resId);
                }
                break;
        }
    }

    /**
     * This setter and those below it are private and are called only from build(), before onCreate
     * runs.
     */
    private void setState(int state) {
        this.state = state;
    }

    private void setListener(DownloadDialogListener listener) {
        this.listener = listener;
    }

    private void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    private void setResource(LocalResManager.ResType resType, String resName, String resId, int position) {
        this.resType = resType;
        this.resName = resName;
        this.resId = resId;
        this.position = position;
    }

    private void setTipsText(String tipsText) {
        this.tipsText = tipsText;
    }

    private void setTipsResId(@StringRes int tipsResId) {
        this.tipsResId = tipsResId;
    }

    private void setMessage(SpannableStringBuilder message) {
        this.message = message;
    }

    private void setRewardMode(boolean rewardMode) {
        this.rewardMode = rewardMode;
    }

    // dialog 上按钮的文字
    private void setBtnApplyText(String text) {
        this.btnApplyText = text;
    }

    // passed on to the download button
    private void setApplyFrom(int applyFrom) {
        this.applyFrom = applyFrom;
    }


    /**
     * 统计的当前页面的名称
     */
    private void setStatPage(String statPage) {
        this.statPage = statPage;
    }


    public interface DownloadDialogListener {

        public void onShow();

        public void onClose(Dialog d);
    }

    /**
     * Holds the dialog options until build(); state and applyFrom are given to build() itself
     * rather than stored here.
     */
    public static class DownloadDialogBuilder {

        private DownloadDialogListener listener;
        private String coverUrl;
        private String resName;
        private String resId;
        private String tipsText;
        @StringRes
        private int tipsResId;
        private SpannableStringBuilder message;
        private boolean rewardMode;
        private String btnApplyText;
        private String statPage;
        private int position;
        private LocalResManager.ResType resType;

        public DownloadDialogBuilder setResource(LocalResManager.ResType resType, String resName, String resId, int position) {
            this.resType = resType;
            this.resName = resName;
            this.resId = resId;
            this.position = position;
            return this;
        }

        public DownloadDialogBuilder setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
            return this;
        }

        public DownloadDialogBuilder setRewardMode(boolean mode) {
            this.rewardMode = mode;
            return this;
        }

        public DownloadDialogBuilder setBtnApplyText(String btnStr) {
            this.btnApplyText = btnStr;
            return this;
        }

        public DownloadDialogBuilder setStatPage(String statPage) {
            this.statPage = statPage;
            return this;
        }

        /**
         * Creates the dialog but does not show it; the caller must call show(), which triggers
         * onCreate with these values already in place.
         */
        public DownloadDialog build(Context context, int state, int applyFrom) {
            DownloadDialog dialog = new DownloadDialog(context);
            dialog.setState(state);
            dialog.setApplyFrom(applyFrom);
            dialog.setListener(listener);
            dialog.setCoverUrl(coverUrl);
            dialog.setBtnApplyText(btnApplyText);
            dialog.setTipsText(tipsText);
            dialog.setTipsResId(tipsResId);
            dialog.setMessage(message);
            dialog.setRewardMode(rewardMode);
            dialog.setResource(resType, resName, resId, position);
            dialog.setStatPage(statPage);
            return dialog;
        }

    }

}
