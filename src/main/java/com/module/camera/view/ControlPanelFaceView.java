/*
 * Hosts the face camera controls: close, camera switch, capture and gallery buttons, a face mask
 * overlay with a hint toast, and a scan animation with a text hint. Button taps arrive in
 * onControlItemClick and go to the ControlPanelView.ControlListener set by setOnControlListener.
 * Several branches call that listener without a null check, so it must be set before the first
 * tap. showScanResult starts the Lottie scan, whose start and end callbacks swap the hint text,
 * hide and then restore the capture button, and finally notify the ScanAnimationListener. The
 * beauty, sticker and filter callbacks it implements do nothing.
 */
package com.module.camera.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.module.camera.bean.FilterOption;
import com.module.camera.bean.ImageDynamicStickerBean;
import com.module.face.view.FaceMaskView;
import com.module.face.view.ScanView;
import com.module.gallery.controller.GalleryActivity;

import unnamed.Analytics;
import unnamed.CameraSettings;
import unnamed.ControlKeys;
import unnamed.PluginStickerFilter;

public class ControlPanelFaceView extends ConstraintLayout implements ControlPanelBeautyView.BeautyLevelListener, ControlPanelDynamicStickerView.DynamicStickerChangeListener, ControlPanelFilterView.FilterPanelListener, ControlPanelImgView.ButtonClickListener, PanelCallback {

    private ControlPanelView.ControlListener controlListener;
    private FaceMaskView faceMaskView;
    private TextView faceMaskToast;
    private ScanView scanView;
    private LottieAnimationView scanAnimation;
    private LinearLayout scanLayout;
    private TextView cameraHintText;
    private ImageView cameraHintImage;
    private ControlPanelBgView bgView;

    /**
     * When false, onControlItemClick swallows every button action.
     */
    private boolean buttonsClickable = true;

    // ctrl buttons
    private ControlPanelImgView closeButton;
    private ControlPanelImgView rotateCameraButton;
    private ControlPanelImgView albumButton;
    private TakePhotoButton takePhotoButton;

    public ControlPanelFaceView(Context context) {
        this(context, null);
    }

    public ControlPanelFaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelFaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor this returns before looking up any children or reading
        // CameraSettings.
        if (isInEditMode()) {
            return;
        }

        bgView = findViewById(R.id.bg_main);
        bgView.setCallback(this);
        // The background gets the saved size mode as it is inflated.
        bgView.setModeIndex(CameraSettings.getSizeMode());

        faceMaskView = findViewById(R.id.face_top_mask);
        faceMaskToast = findViewById(R.id.txt_face_mask_toast);
        scanView = findViewById(R.id.view_scan);
        scanAnimation = findViewById(R.id.view_scan_animate);

        scanLayout = findViewById(R.id.face_scan_layout);
        cameraHintText = findViewById(R.id.face_camera_hint);
        cameraHintImage = findViewById(R.id.face_camera_hint_img);

        // control buttons
        initButtons();
    }

    public void refreshMode() {
        // Applies the saved size mode to the four buttons and the listener through
        // setPanelColorMode, and also to the background.
        setPanelColorMode(CameraSettings.getSizeMode());
        bgView.setModeIndex(CameraSettings.getSizeMode());
    }

    private void initButtons() {
        closeButton = findViewById(R.id.ibtn_close);
        // Each button is bound to a single action and reports taps back to this view.
        closeButton.setActions(new ControlKeys.ControlAction[] {ControlKeys.CLOSE});
        closeButton.setCallback(this);

        rotateCameraButton = findViewById(R.id.ibtn_rotate_camera2);
        rotateCameraButton.setActions(new ControlKeys.ControlAction[] {ControlKeys.ROTATE_CAMERA});
        rotateCameraButton.setCallback(this);

        takePhotoButton = findViewById(R.id.ibtn_take_photo);
        takePhotoButton.setActions(new ControlKeys.ControlAction[] {ControlKeys.TAKE_PHOTO});
        takePhotoButton.setCallback(this);

        albumButton = findViewById(R.id.ibtn_album_gallery);
        albumButton.setActions(new ControlKeys.ControlAction[] {ControlKeys.ALBUM});
        albumButton.setCallback(this);

        // The listener is attached once here and is reused by every showScanResult call.
        scanAnimation.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // Exceptions from the view updates are caught and printed, so they do not escape
                // the animation callback.
                try {
                    cameraHintText.setText(getResources().getString(R.string.face_camera_analyzing));
                    cameraHintImage.setVisibility(GONE);
                    // INVISIBLE keeps the capture button's layout space while the scan runs.
                    takePhotoButton.setVisibility(INVISIBLE);

                    scanAnimation.setVisibility(VISIBLE);
                    scanView.startScan();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    takePhotoButton.setVisibility(VISIBLE);

                    scanAnimation.setVisibility(GONE);

                    // The scan view is stopped and reset before the capture hint comes back.
                    scanView.stopScan();
                    scanView.resetScan();

                    cameraHintText.setText(getResources().getString(R.string.face_camera_snap));
                    cameraHintImage.setVisibility(VISIBLE);
                    scanLayout.setVisibility(GONE);

                    // The end listener is optional and is called after every view has been
                    // restored.
                    if (scanEndListener != null) {
                        scanEndListener.onScanAnimationEnd();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    private int getCurrentFlashMode() {
        return CameraSettings.getFlashMode();
    }

    public void setOnControlListener(ControlPanelView.ControlListener callback) {
        controlListener = callback;
    }

    public void setOnAnimateScanEndListener(ScanAnimationListener listener) {
        scanEndListener = listener;
    }

    /**
     * A value of 1 blocks capture with a toast; any other value lets the capture key through.
     */
    private int discernMode = 0;

    @Override
    public boolean onControlItemClick(ControlKeys.ControlAction action) {
        // Returns true even for an ignored tap, so the tap counts as handled.
        if (!buttonsClickable) {
            return true;
        }

        switch (action.getId()) {
            case 0:
                Analytics.event("back_c")
                        .param("eb_key1", "face camera")
                        .send();
                // Id 0 logs the event and closes through the listener.
                controlListener.onClose();
                break;

            case 12:
                // isBackCamera is read before onCameraSwitched. Leaving the front camera re-sends
                // the saved flash mode. Leaving the back camera sends mode 0 and saves index 0.
                if (!controlListener.isBackCamera()) {
                    // VALUES is indexed by the saved flash mode, so the saved value must lie
                    // within that array.
                    controlListener.onFlashModeChanged(CameraSettings.FlashMode.VALUES[getCurrentFlashMode()]);
                    Analytics.event("face_camera_switch_c")
                            .param("eb_key1", "back")
                            .send();
                } else {
                    controlListener.onFlashModeChanged(CameraSettings.FlashMode.VALUES[0]);
                    CameraSettings.setFlashMode(0);
                    Analytics.event("face_camera_switch_c")
                            .param("eb_key1", "front")
                            .send();
                }
                controlListener.onCameraSwitched();
                break;

            case 7: {
                // Id 7 captures unless discernMode is 1.
                if (discernMode == 1) {
                    showToast(getContext(),getResources().getString(R.string.face_discern_for_front_view));
                } else {
                    Analytics.event("face_camera_c")
                            .send();

                    dispatchCameraMode();
                }
                break;
            }

            case 11: {
                Analytics.event("face_camera_gallery_c")
                        .send();
                // Id 11 opens the gallery. The context must be an Activity, or the cast throws.
                GalleryActivity.launchForFaceFusion((Activity) getContext());
                break;
            }

            default:
                break;
        }

        return true;
    }

    private void dispatchCameraMode() {
        if (controlListener == null) {
            return;
        }

        // The last control key saved in CameraSettings decides whether a capture happens.
        int key = CameraSettings.getLastControlKey();

        // The photo, sticker and filter keys lead to a capture; every other key does nothing here.
        if (key == ControlKeys.PHOTO_MODE.getKey() || key == ControlKeys.STICKER_MODE.getKey()
                || key == ControlKeys.FILTER_MODE.getKey()) {
            controlListener.onTakePhoto();
        }
    }

    @Override
    public void onPanelReset() {
        // ignore
    }

    @Override
    public void setPanelColorMode(int colorMode) {
        // The colour mode goes to all four buttons, then to the listener as the size mode.
        closeButton.setColorMode(colorMode);
        rotateCameraButton.setColorMode(colorMode);
        takePhotoButton.setColorMode(colorMode);
        albumButton.setColorMode(colorMode);

        if (controlListener != null) {
            controlListener.onSizeModeChanged(colorMode);
        }
    }

    public void applyStyle(int style) {
        // Only the close, rotate and album buttons are restyled; the capture button keeps its
        // style.
        closeButton.setStyle(style);
        rotateCameraButton.setStyle(style);
        albumButton.setStyle(style);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setDiscernMode(int mode) {
        discernMode = mode;
    }

    public void toggleFaceMask(final boolean displayFace) {
        if (faceMaskView != null) {
            // Returns early when the mask is already in the requested state. For example, a
            // visible mask with displayFace true does nothing.
            if ((faceMaskView.getVisibility() == VISIBLE) && displayFace) {
                return;
            }

            if ((faceMaskView.getVisibility() != VISIBLE) && (!displayFace)) {
                return;
            }

            // Showing the mask hides the scan layout, and hiding the mask shows it.
            if (displayFace) {
                if (scanLayout != null) {
                    scanLayout.setVisibility(View.GONE);
                }

                // The fade lasts 100 ms, and the mask becomes VISIBLE only when it ends.
                faceMaskView.setAlpha(0.0f);
                faceMaskView.animate()
                        .alpha(0.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                faceMaskView.setVisibility(VISIBLE);
                            }
                        })
                        .alpha(1.0f)
                        .setDuration(100)
                        .start();
            } else {
                if (scanLayout != null) {
                    scanLayout.setVisibility(View.VISIBLE);
                }

                // Fades out over 100 ms, then sets the mask to GONE.
                faceMaskView.setAlpha(1.0f);
                faceMaskView.animate()
                        .alpha(1.0f)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                faceMaskView.setVisibility(GONE);
                            }
                        })
                        .alpha(0.0f)
                        .setDuration(100)
                        .start();
            }
        }
    }

    public void setHintText(String faceMaskHintText) {
        if (faceMaskToast != null) {
            // Null is shown as empty text, and null or empty text hides the toast view.
            faceMaskToast.setText(faceMaskHintText != null ? faceMaskHintText : "");
            faceMaskToast.setVisibility(TextUtils.isEmpty(faceMaskHintText) ? GONE : VISIBLE);
        }
    }

    private Toast toast;
    /**
     * One Toast is reused. The first call creates it with the given context, and later calls only
     * change its text and show it again.
     */
    public void showToast(Context context, String txt) {
        if (toast == null) {
            toast = Toast.makeText(context, txt, Toast.LENGTH_SHORT);
        } else {
            toast.setText(txt);
        }
        toast.show();
    }

    public void showScanResult(Bitmap bitmap) {
        if (scanAnimation != null) {
            // Without scanAnimation nothing happens. The bitmap goes to scanView only when that
            // view exists.
            scanAnimation.playAnimation();

            if (scanView != null) {
                scanView.setImageView(bitmap);
            }
        }
    }

    private ControlPanelFaceView.ScanAnimationListener scanEndListener;

    public interface ScanAnimationListener {
        void onScanAnimationEnd();
    }

    public void setViewBtnClickable(boolean clickable) {
        // Besides blocking actions, this dims the album and rotate buttons to 0.2 alpha; the close
        // and capture buttons stay at full alpha while blocked.
        buttonsClickable = clickable;

        if (clickable) {
            albumButton.setAlpha(1.0f);
            rotateCameraButton.setAlpha(1.0f);
        } else {
            albumButton.setAlpha(0.2f);
            rotateCameraButton.setAlpha(0.2f);
        }
    }

    public boolean isBusy() {
        // Always false; the panel never reports itself busy.
        return false;
    }

    @Override
    public void onBeautyLevelChanged(int level) {
        // ignore
    }

    @Override
    public void onCleared() {
        // ignore
    }

    @Override
    public void onStickerSelected(ImageDynamicStickerBean sticker) {
        // ignore
    }

    @Override
    public void onFilterItemClick(FilterOption filter) {
        // ignore
    }

    @Override
    public void onStickerInfoSelected(PluginStickerFilter sticker) {

    }
}
