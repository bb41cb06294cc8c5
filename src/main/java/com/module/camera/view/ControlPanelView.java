/*
 * Builds the control layer of the camera screen: it finds the buttons, the filter, beauty and
 * sticker panels and the background view, registers itself as their callback, and turns their
 * events into calls on a ControlListener host plus analytics events. onFinishInflate does all the
 * wiring and registers on the EventBus, and onDetachedFromWindow unregisters and cancels any
 * running countdown. Every button click enters onControlClick, which switches on the action type
 * and reads or writes size mode, flash and timer through CameraSettings, so the buttons and the
 * capture code share that stored state. While a timed capture counts down, clicks other than type
 * 0 are refused. setOnControlListener must be called before the user can click, because most click
 * branches call the listener without a null check.
 */
package com.module.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.Group;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.library.gpuimage.GPUImageFilter;
import com.library.utils.AppPreferences;
import com.module.camera.bean.FilterOption;
import com.module.camera.bean.ImageDynamicStickerBean;
import com.module.camera.controller.CameraPanelController;
import com.module.edit.bean.MediaBean;
import com.module.store.LocalResManager;
import com.module.store.activity.StoreActivity;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import unnamed.AnalyticsEvent;
import unnamed.CameraSettings;
import unnamed.ControlKeys;
import unnamed.EventTracker;
import unnamed.FilterManager;
import unnamed.LookupFilterGroup;
import unnamed.PluginStickerFilter;
import unnamed.ResItemChangedEvent;
import unnamed.ResListChangedEvent;

/**
 * Serves as the callback for its own beauty, sticker and filter panels and for every button set up
 * in initButtons, so all child events come back into this view.
 */
public class ControlPanelView extends ConstraintLayout implements
        ControlPanelBeautyView.BeautyLevelListener,
        ControlPanelDynamicStickerView.DynamicStickerChangeListener,
        ControlPanelFilterView.FilterPanelListener, ControlPanelImgView.ButtonClickListener, PanelCallback {

    private ControlPanelBgView bgView;

    private ControlPanelImgView closeButton;
    private ControlPanelImgView sizeModeButton;
    private ControlPanelImgView rotateButton;
    private ControlPanelImgView flashButton;
    private ControlPanelImgView timerButton;
    private ControlPanelImgView settingButton;

    private ControlPanelImgView filterButton;
    private ControlPanelImgView beautyButton;
    private ControlPanelImgView albumButton;
    private ControlPanelImgView stickerButton;
    private TakePhotoButton takePhotoButton;

    private ControlPanelFilterView filterView;
    private ControlPanelBeautyView beautyView;
    private ControlPanelDynamicStickerView stickerView;

    /**
     * Shared by showHint and showToast, so a new message replaces the one still fading.
     */
    private TextView toastView;

    /**
     * Host that performs the camera work; onControlClick, onFilterItemClick and startCountdown's
     * timer dereference it without checking, so it must be set first.
     */
    private ControlListener listener;

    private CameraPanelController panelController;

    /**
     * Looked up in a posted runnable, so it stays null until that runnable runs; the sticker click
     * branch checks for that.
     */
    private View stickerDot;

    public ControlPanelView(Context context) {
        this(context, null);
    }

    public ControlPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In the layout editor preview none of the lookups, CameraSettings reads or EventBus
        // registration run.
        if (isInEditMode()) {
            return;
        }

        bgView = findViewById(R.id.bg_main);
        bgView.setCallback(this);
        bgView.setModeIndex(CameraSettings.getSizeMode());

        Group group = findViewById(R.id.group_photo);
        // The Group ties the four bottom buttons together so they can be shown or hidden as one.
        group.setReferencedIds(new int[]{R.id.ibtn_filter, R.id.ibtn_album, R.id.ibtn_beauty, R.id.ibtn_dynamisticker});

        filterView = findViewById(R.id.panel_filter_view);
        filterView.setData(FilterManager.getInstance().getFilterList(true));
        filterView.setCallback(this);
        filterView.setPosition(ControlPanelFilterView.FilterPosition.CAMERA);

        beautyView = findViewById(R.id.panel_beauty_view);
        beautyView.setOnBeautyLevelSelectedListener(this);

        stickerView = findViewById(R.id.panel_dynami_sticker_view);
        stickerView.setOnDynamicStickerChangeListenter(this);

        toastView = findViewById(R.id.txt_filter_toast);

        // The panel controller is created only after the three panels exist; the open*Panel
        // helpers and closeOpenPanel go through it.
        panelController = new CameraPanelController();
        panelController.attach(this);

        initButtons();

        // Paired with the unregister in onDetachedFromWindow; the two @Subscribe methods below
        // receive resource changes through it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);

        // Posted so the lookup runs after the current message; the dot stays hidden once the
        // preference records a sticker click, which the sticker button branch writes.
        post(new Runnable() {
            @Override
            public void run() {
                stickerDot = findViewById(R.id.point_dynamisticker);
                stickerDot.setVisibility(
                        AppPreferences.getBoolean(getContext(), "SP_KEY_IS_DYNAMIC_STICKER_CLICKED") ? GONE: VISIBLE);
            }
        });
    }

    /**
     * Re-reads the stored size mode and pushes it to every child, the controller and the host
     * through setModeIndex, then to the background.
     */
    public void refreshMode() {
        setModeIndex(CameraSettings.getSizeMode());
        bgView.setModeIndex(CameraSettings.getSizeMode());
    }

    @Subscribe
    public void onEvent(ResListChangedEvent event) {
        // On a filter list change the panel is reset and reloaded, and the host is switched to the
        // default filter so the preview does not keep a filter that may have been removed.
        if (event.resType == LocalResManager.ResType.FILTER) {
            filterView.reset();
            filterView.setData(FilterManager.getInstance().getFilterList(true));
            if (listener != null) {
                listener.onFilterSelected(FilterManager.defaultFilter.filter);
            }
        }
    }

    @Subscribe
    public void onEvent(ResItemChangedEvent event) {
        // Single item changes update the filter panel in place; other resource types are ignored.
        if (event.resType == LocalResManager.ResType.FILTER) {
            filterView.updateItem(event.item);
        }
    }

    private void initButtons() {
        closeButton = findViewById(R.id.ibtn_close);
        closeButton.setActions(new ControlKeys.ControlAction[]{
                ControlKeys.CLOSE
        });
        closeButton.setCallback(this);

        sizeModeButton = findViewById(R.id.ibtn_size_mode);
        sizeModeButton.setActions(CameraSettings.getSizeMode(), ControlKeys.SIZE_MODES);
        sizeModeButton.setCallback(this);

        rotateButton = findViewById(R.id.ibtn_rotate_camera);
        rotateButton.setActions(new ControlKeys.ControlAction[]{
                ControlKeys.ROTATE_CAMERA
        });
        rotateButton.setCallback(this);

        flashButton = findViewById(R.id.ibtn_flash);
        // A stored flash index of 3 is never shown: cycleFlashMode moves it to (3 + 1) %
        // VALUES.length and saves that, e.g. 0 when there are four values.
        int index = getCurrentFlashMode();
        if (index == 3) {
            index = cycleFlashMode();
        }
        flashButton.setActions(index, ControlKeys.FLASH_MODES);
        flashButton.setCallback(this);

        timerButton = findViewById(R.id.ibtn_timer);
        timerButton.setActions(CameraSettings.getTimerMode(), ControlKeys.TIMER_MODES);
        timerButton.setCallback(this);

        settingButton = findViewById(R.id.ibtn_setting);
        settingButton.setActions(new ControlKeys.ControlAction[]{
                ControlKeys.SETTING
        });
        settingButton.setCallback(this);

        filterButton = findViewById(R.id.ibtn_filter);
        filterButton.setActions(new ControlKeys.ControlAction[]{
                ControlKeys.FILTER
        });
        filterButton.setCallback(this);

        beautyButton = findViewById(R.id.ibtn_beauty);
        beautyButton.setActions(new ControlKeys.ControlAction[]{
                ControlKeys.BEAUTY
        });
        beautyButton.setCallback(this);

        takePhotoButton = findViewById(R.id.ibtn_take_photo);
        takePhotoButton.setActions(new ControlKeys.ControlAction[]{
                ControlKeys.TAKE_PHOTO
        });
        takePhotoButton.setCallback(this);

        albumButton = findViewById(R.id.ibtn_album);
        albumButton.setActions(new ControlKeys.ControlAction[]{
                ControlKeys.ALBUM
        });
        albumButton.setCallback(this);

        stickerButton = findViewById(R.id.ibtn_dynamisticker);
        stickerButton.setActions(new ControlKeys.ControlAction[]{
                ControlKeys.DYNAMIC_STICKER
        });
        stickerButton.setCallback(this);
    }

    public void onBitmapReady(Bitmap bitmap) {}

    private int getCurrentFlashMode() {
        return CameraSettings.getFlashMode();
    }

    public void setOnControlListener(ControlListener listener) {
        this.listener = listener;
    }

    /**
     * Volatile flag that is true from the first countdown tick until the timer finishes or the
     * view is detached; isBusy exposes it.
     */
    private volatile boolean countingDown;

    @Override
    public boolean onControlClick(ControlKeys.ControlAction action) {
        // During a countdown only type 0 passes, so the screen can still be closed while all other
        // buttons are blocked.
        if (countingDown && action.getType() != 0) {
            return false;
        }

        switch (action.getType()) {
            case 0:
                listener.onClose();
                break;
            case 1:
                bgView.prepareModeChange();
                CameraSettings.setSizeMode(action.getIndex());
                // Only reports the new ratio to analytics; the layout change itself comes through
                // the button and the PanelCallback path.
                applyRatio(action.getIndex());
                break;
            case 2:
                // The check runs before the switch: leaving the front camera restores the stored
                // flash mode, while leaving the back camera forces flash index 0 and saves it,
                // since flash is not offered on the front camera.
                if (listener.isFrontCamera()) {
                    listener.onFlashModeChanged(CameraSettings.FlashMode.VALUES[getCurrentFlashMode()]);
                    flashButton.setModeIndex(getCurrentFlashMode());
                    EventTracker.trackSwitchCamera("back");
                } else {
                    listener.onFlashModeChanged(CameraSettings.FlashMode.VALUES[0]);
                    flashButton.setModeIndex(0);
                    CameraSettings.setFlashMode(0);
                    EventTracker.trackSwitchCamera("front");
                }

                listener.onCameraSwitched();
                break;
            case 3:
                // Flash clicks on the front camera are refused and reported as unhandled.
                if (listener.isFrontCamera()) {
                    return false;
                }

                // Advances and saves the flash index, sends its name to the host, then reports it
                // to analytics.
                String flash = CameraSettings.FlashMode.VALUES[cycleFlashMode()];
                listener.onFlashModeChanged(flash);
                applyFlashMode(flash);
                break;
            case 4:
                AnalyticsEvent.create("camera_time_c")
                        .send();

                // Only stored here; startCountdown reads it at the next capture.
                CameraSettings.setTimerMode(action.getIndex());
                break;
            case 5:
                listener.onOpenSettings();
                break;
            case 6:
                AnalyticsEvent.create("camera_filter_c")
                        .send();

                openFilterPanel();
                break;
            case 7:
                // Starts the capture or countdown first, then records the capture settings for
                // analytics.
                startCountdown();

                boolean frontCamera = listener.isFrontCamera();

                int ratioIndex = CameraSettings.getSizeMode();
                // Index 1 maps to "1:1", 2 to "full", and any other index, including 0, to "3:4".
                String ratio = ratioIndex == 1 ? "1:1" :
                        ratioIndex == 2 ? "full" :
                                "3:4";

                // Stays "unknown" when the stored timer index matches none of the four timer keys.
                String timerValue = "unknown";
                int timerIndex = CameraSettings.getTimerMode();
                if (timerIndex == ControlKeys.TIMER_OFF.getIndex()) {
                    timerValue = "off";
                } else if (timerIndex == ControlKeys.TIMER_3S.getIndex()) {
                    timerValue = "3s";
                } else if (timerIndex == ControlKeys.TIMER_5S.getIndex()) {
                    timerValue = "5s";
                } else if (timerIndex == ControlKeys.TIMER_10S.getIndex()) {
                    timerValue = "10s";
                }

                // The sticker argument is an empty string when no dynamic sticker is selected.
                EventTracker.trackTakePhoto(filterView.getCurrentFilter().name,
                        stickerView.getCurrentImageDynamicStickerBean() == null ? "" : stickerView.getCurrentImageDynamicStickerBean().pkgName,
                        beautyLevel,
                        frontCamera ? "front" : "back",
                        ratio,
                        CameraSettings.FlashMode.VALUES[getCurrentFlashMode()],
                        timerValue);
                break;
            case 8:
                listener.onMediaSelected(mediaBean);
                EventTracker.trackAlbum();
                break;
            case 9:
                AnalyticsEvent.create("camera_beauty_c")
                        .send();

                openBeautyPanel();
                break;
            case 10:
                AnalyticsEvent.create("camera_aisticker_c")
                        .send();

                openStickerPanel();
                // Opening the sticker panel once hides the dot and saves the preference, so it
                // stays hidden on later launches.
                if (stickerDot != null) {
                    stickerDot.setVisibility(GONE);
                    AppPreferences.putBoolean(getContext(), "SP_KEY_IS_DYNAMIC_STICKER_CLICKED", true);
                }
                // A package requested through setEntranceDynamicStickerPkgName is used once and
                // cleared before selecting, so later clicks open the panel without forcing that
                // package.
                if (stickerView != null && pendingStickerPkgName != null) {
                    String pkgName = pendingStickerPkgName;
                    pendingStickerPkgName = null;
                    stickerView.selectPackage(pkgName);
                }
                break;
        }
        // True means handled; false is returned only when a countdown blocks the click or flash is
        // tapped on the front camera.
        return true;
    }

    /**
     * Only reports to analytics; "torch" is reported as "t" and unknown names send nothing.
     */
    private void applyFlashMode(String flash) {
        switch (flash) {
            case "on":
                EventTracker.trackFlash("on");
                break;
            case "off":
                EventTracker.trackFlash("off");
                break;
            case "auto":
                EventTracker.trackFlash("auto");
                break;
            case "torch":
                EventTracker.trackFlash("t");
                break;
        }
    }

    private void applyRatio(int ratioIndex) {
        switch (ratioIndex) {
            case 0:
                EventTracker.trackRatio("3:4");
                break;
            case 1:
                EventTracker.trackRatio("1:1");
                break;
            case 2:
                EventTracker.trackRatio("full");
                break;
        }
    }

    /**
     * Wraps around at the end of the VALUES array, so the last mode goes back to index 0, and
     * persists the new index before returning it.
     */
    private int cycleFlashMode() {
        int index = getCurrentFlashMode();
        index = (index + 1) % CameraSettings.FlashMode.VALUES.length;

        CameraSettings.setFlashMode(index);
        return index;
    }

    /**
     * Kept so onDetachedFromWindow can cancel a capture that is still pending.
     */
    private CountDownTimer countDownTimer;

    private void startCountdown() {
        if (listener == null) {
            return;
        }

        // Resets the filter panel before every capture, timed or not.
        filterView.reset();

        int index = CameraSettings.getTimerMode();

        // With the timer off the photo is taken at once, and countingDown is never set.
        if (index == ControlKeys.TIMER_OFF.getIndex()) {
            listener.onTakePhoto();

        } else {
            // If the timer index matches no known key, delayMs stays 0 and the photo is taken after
            // 500 ms with no countdown shown.
            long delayMs = 0;

            if (index == ControlKeys.TIMER_3S.getIndex()) {
                delayMs = 3000;

            } else if (index == ControlKeys.TIMER_5S.getIndex()) {
                delayMs = 5000;

            } else if (index == ControlKeys.TIMER_10S.getIndex()) {
                delayMs = 10000;
            }

            // The extra 500 ms keeps the integer division from dropping a second to scheduling
            // lag: for the 3 s timer the total is 3500 ms, ticks near 3500, 2500 and 1500 ms show
            // 3s, 2s and 1s, and onFinish follows about 500 ms after the last tick.
            countDownTimer = new CountDownTimer(delayMs + 500, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Set in the first tick rather than before start, so clicks are blocked from
                    // the moment the countdown text appears.
                    countingDown = true;
                    int value = (int) (millisUntilFinished / 1000);
                    bgView.showCountdown(String.format(Locale.getDefault(), "%ds", value));
                }

                @Override
                public void onFinish() {
                    // Cleared before the capture call so the buttons unlock as the photo is taken.
                    countingDown = false;
                    bgView.hideCountdown();
                    listener.onTakePhoto();
                }
            };
            countDownTimer.start();
        }
    }

    /** Busy while the timer counts down to the photo. */
    public boolean isBusy() {
        return countingDown;
    }

    private void openFilterPanel() {
        panelController.showFilterPanel();
    }

    private void openBeautyPanel() {
        panelController.showBeautyPanel();
    }

    private void openStickerPanel() {
        panelController.showStickerPanel();
    }

    public ControlPanelFilterView getPanelFilterView() {
        return filterView;
    }

    public ControlPanelBeautyView getPanelBeautyView() {
        return beautyView;
    }

    /**
     * Pushes the size mode to every button, panel and the controller, then notifies the host when
     * one is set.
     */
    @Override
    public void setModeIndex(int modeIndex) {
        closeButton.onSizeModeChanged(modeIndex);
        sizeModeButton.onSizeModeChanged(modeIndex);
        rotateButton.onSizeModeChanged(modeIndex);
        flashButton.onSizeModeChanged(modeIndex);
        timerButton.onSizeModeChanged(modeIndex);
        settingButton.onSizeModeChanged(modeIndex);
        takePhotoButton.onSizeModeChanged(modeIndex);

        filterView.onSizeModeChanged(modeIndex);
        filterButton.onSizeModeChanged(modeIndex);
        beautyButton.onSizeModeChanged(modeIndex);
        albumButton.onSizeModeChanged(modeIndex);
        stickerButton.onSizeModeChanged(modeIndex);

        beautyView.onSizeModeChanged(modeIndex);
        stickerView.setPanelMode(modeIndex);

        panelController.setUiMode(modeIndex);

        if (listener != null) {
            listener.onSizeModeChanged(modeIndex);
        }
    }

    /**
     * Covers only the ten image buttons: the take-photo button and the panels are left out, and
     * the host is not notified.
     */
    public void updateModeIndex(int modeIndex) {
        closeButton.updateModeIndex(modeIndex);
        sizeModeButton.updateModeIndex(modeIndex);
        rotateButton.updateModeIndex(modeIndex);
        flashButton.updateModeIndex(modeIndex);
        timerButton.updateModeIndex(modeIndex);
        settingButton.updateModeIndex(modeIndex);

        filterButton.updateModeIndex(modeIndex);
        beautyButton.updateModeIndex(modeIndex);
        albumButton.updateModeIndex(modeIndex);
        stickerButton.updateModeIndex(modeIndex);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);

        // Cancelling keeps a detached view from firing onTakePhoto later, and clearing the flag
        // unblocks clicks if the view is attached again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countingDown = false;
        }
    }

    @Override
    public void onFilterItemClick(FilterOption option) {
        // Shows the filter's name as a fading hint, then hands the filter to the host.
        showHint(option.name);
        listener.onFilterSelected(option.filter);
    }

    @Override
    public void onStoreClick() {
        StoreActivity.start(getContext(), StoreActivity.EnterStoreType.EDIT, 2);
    }

    // 玩法提示
    private void showHint(String message) {
        // The alpha is reset and the running animation cancelled first, so a quick second message
        // restarts the one second fade at full opacity; the end listener hides the view again.
        toastView.setText(message);
        toastView.setAlpha(1);
        toastView.setVisibility(VISIBLE);
        toastView.animate().cancel();
        toastView.animate().setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toastView.setVisibility(GONE);
                    }
                }
        ).alpha(0).setDuration(1000).start();
    }

    // 普通toast提示
    private void showToast(String toast) {
        // Same fade sequence as showHint; used for the beauty level text.
        toastView.setText(toast);
        toastView.setAlpha(1);
        toastView.setVisibility(VISIBLE);
        toastView.animate().cancel();
        toastView.animate().setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        toastView.setVisibility(GONE);
                    }
                }
        ).alpha(0).setDuration(1000).start();
    }

    /**
     * Sticker package waiting to be selected the next time the sticker button branch runs.
     */
    private String pendingStickerPkgName = null;

    public void setEntranceDynamicStickerPkgName(String pkgName) {
        // Ignored before inflation, when stickerView is still null, and for a null name.
        if (stickerView == null || pkgName == null) {
            return;
        }

        pendingStickerPkgName = pkgName;
        // Goes through onControlClick so the same panel opening and dot handling run; during a
        // countdown the click is refused and the name stays pending for the next sticker click.
        onControlClick(ControlKeys.DYNAMIC_STICKER);
    }

    /**
     * Returns true only if a panel was visible, after hiding all three and resetting the filter
     * view; returns false when none was open.
     */
    public boolean closeOpenPanel() {
        if (panelController != null && (panelController.isFilterVisible()
                || panelController.isBeautyVisible()
                || panelController.isStickerVisible())) {

            filterView.reset();
            panelController.hideFilterPanel();
            panelController.hideBeautyPanel();
            panelController.hideStickerPanel();
            return true;
        }
        return false;
    }

    /**
     * Host side of the panel: receives camera commands and reports camera facing.
     */
    public interface ControlListener {

        void onFlashModeChanged(String flashMode);

        void onItemPicked(LookupFilterGroup group, boolean clear);

        void onClose();

        void onSizeModeChanged(int modeIndex);

        void onTakePhoto();

        // Whether the Camera is in front-facing state
        boolean isFrontCamera();

        /**
         * Derived from isFrontCamera, so implementations only supply that one.
         */
        default boolean isBackCamera() {
            return !isFrontCamera();
        }

        void onCameraSwitched();

        void onOpenSettings();

        void onBeautyLevelChanged(int level);

        void onFilterSelected(GPUImageFilter filter);

        void onMediaSelected(MediaBean mediaBean);
    }

    private MediaBean mediaBean;
    /**
     * Last beauty level chosen, recorded in the take-photo analytics event.
     */
    private int beautyLevel = 0;

    @Override
    public void onBeautyLevelChanged(int level) {
        beautyLevel = level;
        AnalyticsEvent.create("camera_beauty_level_c")
                .put("eb_key1", level)
                .send();

        // Level 0 is shown as "Off"; e.g. level 3 shows "Level 3".
        showToast(level == 0 ? "Off"
                : "Level " + level);
        if (listener != null) {
            listener.onBeautyLevelChanged(level);
        }
    }

    @Override
    public void onStickerInfoSelected(PluginStickerFilter sticker) {
        if (listener != null) {
            // The sticker is wrapped in a LookupFilterGroup and passed with clear set to false.
            LookupFilterGroup group = new LookupFilterGroup(getContext(), sticker);
            listener.onItemPicked(group, false);
        }
    }

    @Override
    public void onCleared() {
        if (listener != null) {
            // Clearing passes a null group with clear set to true.
            listener.onItemPicked(null, true);
        }
    }

    @Override
    public void onStickerSelected(ImageDynamicStickerBean bean) {
        // Only reports the sticker download to analytics; the host is not told.
        AnalyticsEvent.create("aisticker_download_c")
                    .put("eb_key1", "camera")
                    .put("eb_key2", bean.pkgName)
                    .send();
    }
}
