/*
 * A camera screen that opens the device camera on its own background thread and shows the preview
 * in one of two ways: on a plain SurfaceView, or through GPUImage on a GLSurfaceView with a chain
 * of base, beauty, lookup and user filters. The control panels call back into it for capture,
 * filter, flash and camera switches. Camera work is posted to the camera handler, and view updates
 * go back to the UI thread through post. The host must forward lifecycle calls: onActivityResume
 * opens and then configures the camera, and onActivityPause cancels focus and then closes it. In
 * face mode (uiMode 1), camera settings are saved and overridden when the camera opens and
 * restored on pause, and each preview frame is checked for one well-posed face.
 */
package com.module.camera.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.ai.landmark.FaceDetector;
import com.ai.landmark.FaceInfo;
import com.library.exif.ExifEditor;
import com.library.exif.ExifTag;
import com.library.exif.ExifUtils;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroup;
import com.library.gpuimage.GPUImageRenderer;
import com.library.gpuimage.OnFilterActualSizeChangeListener;
import com.library.utils.BitmapUtils;
import com.library.utils.DisplayUtils;
import com.library.utils.ThreadUtils;
import com.module.camera.controller.CameraModes;
import com.module.camera.controller.FocusController;
import com.module.camera.controller.OrientationHelper;
import com.module.edit.bean.MediaBean;
import com.module.edit.controller.EditHelper;
import com.module.face.controller.ChooseEthnicityActivity;
import com.module.face.controller.GrowOldActivity;
import com.module.edit.controller.PictureEditActivity;
import com.module.edit.controller.PicturePreviewActivity;
import com.module.face.bean.MergeBean;
import com.module.filter.base.FilterChain;
import com.module.share.controller.IntentFrom;
import com.module.share.controller.ShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.BeautyFilter;
import unnamed.CameraResetEvent;
import unnamed.CameraSettings;
import unnamed.CameraUtils;
import unnamed.CommonDialog;
import unnamed.ControlKeys;
import unnamed.DialogClickListener;
import unnamed.EventTracker;
import unnamed.FilterManager;
import unnamed.FrameProcessor;
import unnamed.LookupFilterGroup;
import unnamed.ScreenUtils;

/**
 * Takes surface, GPUImage preview-frame, orientation, focus, done-view, scan-animation and
 * control-panel callbacks, so every camera and panel event is routed through this one view.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, GPUImageRenderer.OnPreviewCallback,
        OrientationHelper.Listener, FocusController.Listener, CameraDoneView.Callback,
        ControlPanelFaceView.ScanAnimationListener, ControlPanelView.ControlListener {

    /**
     * Started in onFinishInflate and stopped with quitSafely on detach; handler can only run work
     * between those two points.
     */
    private HandlerThread cameraThread = new HandlerThread("camera-op");
    /**
     * Bound to cameraThread's looper, so open, configure, close, capture and filter rebuilds run
     * one at a time in the order they were posted.
     */
    private Handler handler;
    /**
     * Holder of whichever surface setPreviewSurface made visible; the plain path passes it to
     * setPreviewDisplay in configureCamera.
     */
    private SurfaceHolder surfaceHolder;

    // UI 相关
    private SurfaceView surfaceView;
    private GLSurfaceView glSurfaceView;
    private ControlPanelView controlPanel;
    private ControlPanelFaceView faceControlPanel;
    private AutoFocusView autoFocusView;
    private CameraDoneView doneView;
    private View loadingView;
    private View loadTestButton;

    private Context appContext;

    // 数据
    private GPUImage gpuImage;
    /**
     * Filter chosen in the control panel, or null for the original. updateFilterChain adds it
     * last, and a non-null value makes onTakePhoto use the GPU capture path.
     */
    private GPUImageFilter userFilter;
    private FocusController focusController;
    /**
     * Created in openCameraInternal and set back to null by releaseCamera, so each user checks it
     * for null before touching the camera.
     */
    private CameraModes cameraController;
    /**
     * Lookup item set by onItemPicked or the test button. When non-null it is added to the chain,
     * and it lets lookupIntensity choose the beauty strength.
     */
    private  LookupFilterGroup lookupFilter;


    private EditHelper editHelper;
    // State
    private boolean surfaceReady;
    /**
     * Set when configureCamera runs before the surface exists; surfaceCreated sees it and posts
     * configureCamera again. cancelFocus clears it.
     */
    private boolean pendingFocus;

    /**
     * Ensures openCameraInternal picks the default face mode filter only on the first open of this
     * view.
     */
    private boolean firstStart = true;
    /**
     * Blocks a second onTakePhoto until handlePicture or the failure path clears it.
     */
    private boolean capturing;
    /**
     * Supplied through setMergeBean; onScanAnimationEnd uses it to choose the next face screen.
     */
    private MergeBean mergeBean;
    /**
     * Face mode shot kept from handlePicture until the scan animation ends, then set back to null.
     */
    private Bitmap scannedPicture;

    // Whether the preview is rendered through GPUImage instead of a plain SurfaceView
    private boolean useGpu;
    /**
     * Set in initViews when the device lacks full filter support, at the same moment the fallback
     * original becomes the base filter.
     */
    private boolean useGlFallback;

    /**
     * Camera preview size in pixels from configureCamera. onPreviewFrame uses it to describe the
     * raw frames it passes to FrameProcessor.
     */
    private int previewWidth;
    private int previewHeight;

    // orientation info
    private int displayRotation;
    /**
     * Copy of displayRotation taken when the shutter fires, so a later turn of the device does not
     * change how that shot is rotated or cropped.
     */
    private int captureRotation;

    /**
     * Runs on the camera thread. Message 1 switches camera. Message 2 refocuses with -1, -1 as
     * coordinates, but only when a controller exists and the saved flash mode is not 1.
     */
    private Handler.Callback messageCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    switchCamera();
                    break;
                case 2:
                    if (cameraController == null || focusController == null) {
                        break;
                    }
                    if (CameraSettings.getFlashMode()
                            != 1) {
                        focusController.focus(-1, -1);
                    }
                    break;
                default:
                    break;
            }
            // Returning false also passes the message to the Handler's own handleMessage; the
            // plain Handler created in onFinishInflate does nothing with it.
            return false;
        }
    };

    // filter
    private int beautyLevel;
    /**
     * Intensity of the picked lookup item. While a lookup is present and this value is non-zero,
     * it overrides beautyLevel as the beauty strength.
     */
    private int lookupIntensity;
    /**
     * Last chain built by updateFilterChain; onSizeModeChanged walks it to find size listeners and
     * does nothing while it is null.
     */
    private FilterChain filterChain;

    /**
     * Host hooks set by setICameraViewDataProcess. While this is null, close and settings requests
     * are dropped, and no shot is treated as a system capture.
     */
    private ICameraViewDataProcess dataProcess;
    /**
     * 0 shows the normal control panel and 1 shows the face panel. The value 1 also enables the
     * face-specific branches throughout.
     */
    private int uiMode = 0;

    public CameraView(@NonNull Context context) {
        this(context, null);
    }

    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Setup waits for onFinishInflate because the child views only exist after inflation.
     */
    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // initViews must run first so the children exist. The handler can only be built after
        // start, because the looper exists only once the thread runs.
        initViews();
        cameraThread.start();
        handler = new Handler(cameraThread.getLooper(), messageCallback);
        editHelper = new EditHelper(getContext(), null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers for CameraResetEvent while attached; onDetachedFromWindow unregisters it.
        EventBus.getDefault().register(CameraView.this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(CameraView.this);
        baseFilter = null;
        // quitSafely lets messages that are already due finish, then stops the looper, so work
        // posted after detach does not run.
        cameraThread.quitSafely();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        surfaceView = findViewById(R.id.surface_view);
        glSurfaceView = findViewById(R.id.gl_surface_view);
        controlPanel = findViewById(R.id.content_panel_view);
        faceControlPanel = findViewById(R.id.content_panel_view_face);
        // Applies the current uiMode here so that the panel visibility is right before any camera
        // callback arrives.
        setUIControlMode(uiMode);

        autoFocusView = findViewById(R.id.auto_focus_view);


        appContext = getContext();
        // GPU rendering is used unless the plain SurfaceView preview is both chosen in the
        // settings and supported by the device.
        useGpu = !CameraSettings.isSurfacePreview() || !CameraUtils.isSurfacePreviewSupported();
        if (useGpu) {
            gpuImage = new GPUImage(appContext);
            // baseFilter is kept as well as set, because updateFilterChain puts it at the head of
            // every rebuilt chain.
            if (!CameraUtils.isFullFilterSupported()) {
                useGlFallback = true;
                baseFilter = FilterManager.ORIGINAL_FALLBACK.filter;
                gpuImage.setFilter(FilterManager.ORIGINAL_FALLBACK.filter);
            } else {
                baseFilter = FilterManager.ORIGINAL.filter;
                gpuImage.setFilter(FilterManager.ORIGINAL.filter);
            }
            gpuImage.setGLSurfaceView(glSurfaceView);
            // GPUImage then delivers camera frames to onPreviewFrame of this view.
            gpuImage.setOnPreviewCallback(CameraView.this);
        }

        setPreviewSurface(useGpu);
        faceControlPanel.setOnControlListener(this);
        faceControlPanel.setOnAnimateScanEndListener(CameraView.this);
        controlPanel.setOnControlListener(this);
        // FocusController draws on autoFocusView and calls back through FocusController.Listener,
        // which includes getCameraController.
        focusController = new FocusController(this, autoFocusView);

        doneView = findViewById(R.id.camera_done_view);
        doneView.setCallback(this);

        loadingView = findViewById(R.id.loading_animation);
        loadTestButton = findViewById(R.id.load_test_res_btn);
        // The test button appears only when that directory exists. Its click loads a lookup group
        // from the directory and rebuilds the chain. Any exception is swallowed so that inflation
        // still finishes.
        try {
            boolean testResDirExists = new File("/sdcard/sticker-ui-test-path").exists();
            if (testResDirExists) {
                loadTestButton.setVisibility(VISIBLE);
                loadTestButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        lookupFilter = new LookupFilterGroup(getContext(), "/sdcard/sticker-ui-test-path", "lookup");
                        // This sets beautyLevel, not lookupIntensity, so the item's intensity
                        // reaches the beauty filter only while lookupIntensity is 0.
                        beautyLevel = lookupFilter.getIntensity();
                        updateFilterChain();
                    }
                });
            }
        } catch (Exception e) {
            // no op
        }
    }

    /**
     * Snaps the device orientation to a multiple of 90 degrees and passes it to the control panels.
     */
    public void setDisplayRotation(int rotation) {
        // A rotation of -1 is ignored, and the previous displayRotation and panel styles are kept.
        if (rotation == -1) {
            return;
        }

        // Adds 45 and then truncates to a multiple of 90. Examples: 44 becomes 89/90*90 = 0; 46
        // becomes 91/90*90 = 90; 350 becomes 395/90*90 = 360, then % 360 = 0.
        displayRotation = (rotation + 45) / 90 * 90 % 360;

        controlPanel.updateModeIndex(displayRotation);
        faceControlPanel.applyStyle(displayRotation);
    }

    // pause & resume related

    public void openCamera() {
        // In face mode the current settings are backed up, and the first front camera by index is
        // chosen. If no camera is front-facing, the stored id stays.
        int cameraId = CameraSettings.getCameraId();
        if (uiMode == 1) {
            handleModeBackup();
            int detectCameraCount = CameraUtils.getCameraCount();
            for (int i = 0; i < detectCameraCount; i++) {
                if (CameraUtils.isFrontCamera(i)) {
                    cameraId = i;
                    break;
                }
            }
        }
        // Written back before posting because openCameraInternal reads the id from CameraSettings,
        // not from this local variable.
        CameraSettings.setCameraId(cameraId);
        handler.post(new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        });
    }

    // Saves the settings that face mode overrides and switches them to the face mode values
    private void handleModeBackup() {
        savedCameraId = CameraSettings.getCameraId();

        savedRatio = CameraSettings.getSizeMode();

        CameraSettings.setSizeMode(ControlKeys.FACE_SIZE_MODE.getValue());

        savedShotMode = CameraSettings.getShotMode();

        CameraSettings.setShotMode(ControlKeys.FACE_SHOT_MODE.getValue());
        savedFlashMode = CameraSettings.getFlashMode();
        // Face mode forces flash mode 0. handleModeRev puts the saved value back on pause.
        CameraSettings.setFlashMode(0);
    }


    /**
     * Meant to follow openCamera. Both post to the same handler, so configureCamera runs only
     * after startPreview has created the controller.
     */
    public void resumeCamera() {
        faceControlPanel.refreshMode();
        controlPanel.refreshMode();
        handler.post(new Runnable() {
            @Override
            public void run() {
                configureCamera();
            }
        });
        // Passing null gives the control panel no bitmap, clearing whatever the last share handed
        // it.
        controlPanel.onBitmapReady(null);
        if (doneView.getVisibility() == VISIBLE) {
            doneView.onResume();
        }
    }

    public void onCameraPause() {
        // cancelFocus is posted to the camera thread, while the face mode restore below happens at
        // once on the calling thread. Settings are therefore restored before stopPreview's close
        // runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                cancelFocus();
            }
        });
        if (doneView.getVisibility() == VISIBLE) {
            doneView.onPause();
        }
        if (uiMode == 1) {
            handleModeRev();
        }
    }

    /**
     * Undoes handleModeBackup. The saved fields only hold real values once openCamera has run in
     * face mode; before that they are 0.
     */
    private void handleModeRev() {
        CameraSettings.setCameraId(savedCameraId);

        CameraSettings.setSizeMode(savedRatio);

        CameraSettings.setShotMode(savedShotMode);

        CameraSettings.setFlashMode(savedFlashMode);
    }

    public void stopPreview() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeCamera();
            }
        });
    }

    /**
     * The done view takes priority; otherwise the answer comes from whichever panel the current
     * uiMode shows.
     */
    public boolean isBusy() {
        if (doneView.isBusy()) {
            return true;
        }
        if (uiMode == 1) {
            return faceControlPanel.isBusy();
        }
        return controlPanel.isBusy();
    }

    /**
     * Only one surface is made visible, and this view becomes the callback of that one, so
     * surfaceReady follows the surface that is actually in use.
     */
    private void setPreviewSurface(boolean useGpu) {
        if (useGpu) {
            surfaceView.setVisibility(GONE);
            glSurfaceView.setVisibility(VISIBLE);
            surfaceHolder = glSurfaceView.getHolder();
            surfaceHolder.addCallback(CameraView.this);
        } else {
            glSurfaceView.setVisibility(GONE);
            surfaceView.setVisibility(VISIBLE);
            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(CameraView.this);
        }
    }

    // 启动预览
    private void startPreview() {
        openCameraInternal(true);
    }

    /**
     * startFrame is false when switching cameras, because releaseCamera(false) left the frame
     * processor running. Any failure to open is reported with a toast on the UI thread.
     */
    private void openCameraInternal(boolean startFrame) {
        try {
            int cameraFacing = CameraSettings.getCameraId();
            cameraController = new CameraModes(cameraFacing);
            cameraController.open(0, CameraSettings.getRatio());
            if (startFrame) {
                startPreviewFrames();
            }
            if (uiMode == 1) {
                if (firstStart) {
                    firstStart = false;
                    try {
                        // The first filter of the first group becomes the face mode default. If
                        // the lists are empty, the exception is printed and userFilter keeps its
                        // previous value.
                        userFilter = FilterManager.getInstance().getFilterGroups(false).get(0)
                                .filters.get(0).filter;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (userFilter != null) {
                        // Posted to the same handler, so the chain is rebuilt after the current
                        // camera-thread task returns.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateFilterChain();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, R.string.camera_tips_cant_startcamera, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    /**
     * Synchronized like configureCamera and cancelFocus, so these never interleave on the
     * controller, even when called from threads other than the camera thread.
     */
    private synchronized void closeCamera() {
        releaseCamera(true);
    }

    // 释放相机资源
    private synchronized void releaseCamera(boolean stopPreview) {
        if (cameraController != null) {
            cameraController.release();
            cameraController = null;
        }
        if (autoFocusView != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    autoFocusView.reset();
                }
            });
        }
        if (stopPreview) {
            stopCamera();
        } else {
            FaceDetector.getInstance().reset();
        }
    }

    // 配置相机
    private synchronized void configureCamera() {
        // Needs both a controller and a ready surface. pendingFocus is set only when the surface
        // is what's missing, so that surfaceCreated can retry.
        if (cameraController == null || !surfaceReady) {
            if (!surfaceReady) {
                // pendingFocus is resolved in surfaceCreated
                pendingFocus = true;
            }
            return;
        }

        pendingFocus = false;

        /* 设置聚焦模式 */
        try {
            List<String> focusMode = cameraController.getSupportedFocusModes();
            // Auto focus mode is chosen only when the camera lists it; otherwise tap focus is
            // turned off in focusController.
            if (focusMode != null && focusMode.contains("focus_mode_auto")) {
                cameraController.setFocusMode("focus_mode_auto");
                if (focusController != null) {
                    focusController.setFocusEnabled(true);
                }
            } else {
                if (focusController != null) {
                    focusController.setFocusEnabled(false);
                }
            }
            Camera camera = cameraController.getCamera();
            if (camera == null) {
                return;
            }

            boolean isFrontCamera = CameraUtils.isFrontCamera(CameraSettings.getCameraId());
            int cameraRotation = cameraController.getDisplayOrientation();
            // The GPU renderer gets the mirrored angle. Examples: a display orientation of 270
            // becomes (360 - 270) % 360 = 90, and 0 stays 0.
            if (isFrontCamera) {
                // the front camera preview is mirrored
                cameraRotation = (360 - cameraRotation) % 360;
            }
            // On the GPU path, GPUImage drives the camera preview. The plain path binds the holder
            // and starts the preview directly.
            if (useGpu) {
                gpuImage.setUpCamera(cameraController.getCamera(), cameraRotation, isFrontCamera, false);
            } else {
                try {
                    cameraController.setPreviewDisplay(surfaceHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                cameraController.startPreview();
            }

            // The preview size actually chosen by the camera is read back, so that frames can be
            // interpreted at their true dimensions.
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            if (previewSize != null) {
                int width = previewSize.width;
                int height = previewSize.height;

                // The mirror flag passed is the inverse of isFrontCamera, and the rotation is the
                // display orientation before the front-camera adjustment.
                setPreviewSize(!isFrontCamera, cameraController.getDisplayOrientation(), width, height);
            }
            // A new helper is built on each configure, so it tracks the controller that has just
            // been opened.
            orientationHelper = new OrientationHelper(CameraView.this.getContext(), cameraController);
            orientationHelper.setListener(this);
            // The saved flash index selects its string from FlashMode.VALUES, so the index must
            // stay within that array.
            cameraController.setFlashMode(CameraSettings.FlashMode.VALUES[CameraSettings.getFlashMode()]);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // This runs on the UI thread 500 ms after the configure attempt, even when configuration
        // threw or returned early after the camera check.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                focusController.focus(-1, -1);
            }
        }, 500);

        // The tip with id 6 is shown only outside face mode, also after a 500 ms delay on the UI
        // thread.
        if (uiMode != 1) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    editHelper.showTip(6, CameraView.this);
                }
            }, 500);
        }
    }

    // 启动相机预览帧数据
    private void startPreviewFrames() {
        // The minimum size is one fifth of the screen width; for example, 1080 px gives 216.
        FrameProcessor.getInstance()
                .setMinSize(DisplayUtils.getScreenWidth(getContext()) / 5)
                .setPageNameProvider(null)
                .setEnabled(true)
                .start();
    }

    /**
     * Sends the mirror flag and the rotation to FrameProcessor and stores the size for
     * onPreviewFrame.
     */
    private void setPreviewSize(boolean isMirror, int rotation, int width, int height) {
        FrameProcessor.getInstance()
                .setMirror(isMirror)
                .setPreviewInfo(getContext(), rotation, width, height);
        previewWidth = width;
        previewHeight = height;
    }

    /**
     * Called only from releaseCamera(true); it ends frame processing and clears the detector's
     * state.
     */
    private void stopCamera() {
        FrameProcessor.getInstance().stop();
        FaceDetector.getInstance().reset();
    }

    public void triggerAutoFocus() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // autoFocus is attempted only when the camera supports the auto mode, as recorded
                // by configureCamera in focusController.
                if (cameraController != null && focusController != null && focusController.isFocusEnabled()) {
                    try {
                        cameraController.autoFocus();
                    } catch (Exception e) {
                        // the camera may already be released
                    }
                }
                // Removing any pending message 2 first means repeated triggers collapse into a
                // single refocus, 500 ms after the last one.
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 500);
            }
        });
    }

    /**
     * Clearing pendingFocus stops a surface created after a pause from reconfiguring a camera that
     * is being closed.
     */
    private synchronized void cancelFocus() {
        pendingFocus = false;
        if (cameraController == null) {
            return;
        }
        cameraController.cancelAutoFocus();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (glSurfaceView != null) {
            glSurfaceView.setWillNotDraw(true);
        }
        if (surfaceView != null) {
            surfaceView.setWillNotDraw(true);
        }
        // Set on the UI thread and read on the camera thread by configureCamera and onTakePhoto.
        surfaceReady = true;
        if (pendingFocus) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    configureCamera();
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Losing the surface closes the camera on the camera thread; a later openCamera and
        // resumeCamera must start it again.
        surfaceReady = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                closeCamera();
            }
        });
    }

    @Override
    public void onTakePhoto() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // All checks run on the camera thread, so a shot is refused while the camera is
                // closed, the surface is gone, or a capture is in flight.
                if (cameraController == null || !surfaceReady || capturing) {
                    return;
                }
                capturing = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(VISIBLE);
                        if (faceControlPanel != null) {
                            faceControlPanel.setViewBtnClickable(false);
                        }
                    }
                });

                try {
                    // The JPEG rotation comes from getCurrentRotation, while mirror and mode are
                    // captured as finals for the asynchronous callback.
                    cameraController.setRotation(getCurrentRotation());
                    final boolean mirror = cameraController.isMirror();
                    final CameraModes.CameraMode cameraMode = cameraController.getCameraMode();

                    // rotateAndCrop and cropBitmap read this copy rather than displayRotation.
                    captureRotation = displayRotation;

                    cameraController.takePicture(null, new CameraModes.JpegCallback() {
                        @Override
                        public void onJpegTaken(final byte[] jpeg) {
                            // Decoding and rendering happen off both the camera thread and the UI
                            // thread.
                            ThreadUtils.runInBackground(new Runnable() {
                                @Override
                                public void run() {
                                    // With any filter active, or in face mode, the saved photo is
                                    // the frame GPUImage renders, so the filters appear in it (the
                                    // plain preview has no GPUImage: its photo is the JPEG). The
                                    // JPEG bytes are then unused, and this path gets its rotation
                                    // from captureRotation rather than EXIF. requestRender must
                                    // follow takePicture so that a frame is actually drawn for the
                                    // callback.
                                    if (useGpu && (userFilter != null || beautyLevel > 0 || lookupFilter != null
                                            || uiMode == 1)) {
                                        gpuImage.takePicture(new GPUImage.PictureCallback() {
                                            @Override
                                            public void onPictureTaken(Bitmap bmp) {
                                                Bitmap scaleBitmap = rotateAndCrop(bmp, false, captureRotation, cameraMode);
                                                handlePicture(scaleBitmap);
                                            }
                                        });
                                        gpuImage.requestRender();
                                    } else {
                                        // The plain path decodes the JPEG using its EXIF rotation
                                        // and the mirror setting.
                                        Bitmap result = decodeJpeg(jpeg, mirror, cameraMode);
                                        handlePicture(result);
                                    }
                                }
                            });
                        }
                    }, CameraSettings.getPictureQuality());
                } catch (RuntimeException e) {
                    // On failure, the flag is reset, the face buttons are re-enabled after
                    // setButtons' delay, the spinner is hidden and a toast is shown.
                    capturing = false;
                    setButtons(true);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            loadingView.setVisibility(GONE);
                            Toast.makeText(appContext, R.string.camera_tips_cant_takephoto, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onScanAnimationEnd() {
        // Face buttons are re-enabled, about 500 ms later, whether or not a picture is waiting.
        setButtons(true);
        // The scanned face goes on to the face studio: with the choices it was opened with, to the
        // result; without, to choosing them.
        if (scannedPicture != null) {
            if (mergeBean != null) {
                GrowOldActivity.setSourceBitmap(scannedPicture);
                GrowOldActivity.start(getContext(), mergeBean);
            } else {
                ChooseEthnicityActivity.setPendingBitmap(scannedPicture);
                ChooseEthnicityActivity.start(getContext());
            }
            // Cleared so that a later animation end without a new shot opens nothing.
            scannedPicture = null;
        }
    }

    /**
     * Posts to the UI thread and then waits a further 500 ms on the face panel before changing
     * clickability.
     */
    private void setButtons(final boolean enabled) {
        post(new Runnable() {
            @Override
            public void run() {
                if (faceControlPanel != null) {
                    faceControlPanel.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceControlPanel.setViewBtnClickable(enabled);
                        }
                    }, 500);
                }
            }
        });
    }

    // 拍完照的处理，判断是否是系统拍照，如果是的话 要返回结果在之前来源的那个activity
    private void handlePicture(final Bitmap bmp) {
        // A null bitmap skips the display steps, but capturing is still cleared and the spinner
        // hidden below.
        if (bmp != null) {
            // It counts as a system capture only when the host intent's action is IMAGE_CAPTURE or
            // IMAGE_CAPTURE_SECURE.
            boolean isSysCamera = dataProcess != null &&  dataProcess.getIntent() != null
                    && (TextUtils.equals(dataProcess.getIntent().getAction(),
                    MediaStore.ACTION_IMAGE_CAPTURE)
                    || TextUtils.equals(dataProcess.getIntent().getAction(),
                    MediaStore.ACTION_IMAGE_CAPTURE_SECURE));

            if (isSysCamera) {
                returnBitmapResult(bmp);
            } else {
                if (uiMode == 1) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (faceControlPanel != null) {
                                // Stored on the UI thread just before showScanResult, so that
                                // onScanAnimationEnd can forward it.
                                scannedPicture = bmp;
                                faceControlPanel.showScanResult(bmp);
                            }
                        }
                    });
                } else {
                    // In normal mode the shot goes to the done view along with the current display
                    // rotation.
                    doneView.showPicture(bmp, displayRotation);
                }

            }
        }
        // Runs for every outcome, so the next shot can proceed even when the capture produced no
        // bitmap.
        capturing = false;
        post(new Runnable() {
            @Override
            public void run() {
                loadingView.setVisibility(GONE);
            }
        });
    }

    private void returnBitmapResult(Bitmap result) {
        // The full picture is written to EXTRA_OUTPUT when the caller supplied one. If that stream
        // cannot be opened, a toast is shown, but the thumbnail result is still returned.
        Uri uri = null;
        Bundle extras = dataProcess.getIntent().getExtras();
        if (extras != null) {
            uri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        }

        OutputStream output = null;
        if (uri != null) {
            try {
                output = appContext.getContentResolver().openOutputStream(uri);
            } catch (Exception e) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(appContext, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        if (output != null) {
            // With a caller stream, saveBitmap creates no file and returns null; it shows a toast
            // only if the write fails.
            saveBitmap(result, output);
        }

        // scale down the thumbnail returned in the result intent
        int w = result.getWidth(), h = result.getHeight();
        // Only wider images are scaled. Example: 1080x1440 uses scale 128/1080 ≈ 0.1185, giving
        // about 128x171.
        if (w > 128) {
            float scale = 128f / w;
            Matrix m = new Matrix();
            m.postScale(scale, scale);
            result = Bitmap.createBitmap(result, 0, 0, w, h, m, true);
        }

        final Bitmap bitmap = result;
        post(new Runnable() {
            @Override
            public void run() {
                // The result intent carries the bitmap under the "data" extra and is delivered
                // through the host on the UI thread.
                dataProcess.finishWithResult(Activity.RESULT_OK,
                        new Intent("inline-data").putExtra("data", bitmap));
            }
        });
    }

    // Rotation (assuming portrait mode) required to get the correct upright output image.
    public int getCurrentRotation() {
        // Returns 0 while no camera is open.
        if (cameraController == null) {
            return 0;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraController.getCameraId(), cameraInfo);
        int rotation;
        // Front cameras subtract the display rotation and back cameras add it. Examples: front
        // with a sensor at 270 and a display at 90 gives (270 - 90 + 360) % 360 = 180; back with
        // 90 and 90 gives 180.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (cameraInfo.orientation - displayRotation + 360) % 360;
        } else {
            rotation = (cameraInfo.orientation + displayRotation) % 360;
        }
        return rotation;
    }

    private Bitmap decodeJpeg(byte[] jpeg, boolean mirror, CameraModes.CameraMode mode) {
        int rotation = ExifUtils.getOrientation(jpeg);
        Bitmap bitmap = BitmapUtils.decode(appContext, jpeg);
        // Mirroring is applied only when the camera reports a mirror and the user setting enables
        // it.
        boolean isFront = mirror && CameraSettings.isMirrorEnabled();
        return rotateAndCrop(bitmap, isFront, rotation, mode);
    }

    private Bitmap rotateAndCrop(Bitmap bitmap, boolean isFrontCamera, int orientation, CameraModes.CameraMode mode) {
        if (bitmap == null) {
            return null;
        }

        // The bitmap is rotated or flipped only when needed. A failed rotate yields null, which
        // handlePicture treats as no picture.
        if (isFrontCamera || orientation != 0) {
            bitmap = BitmapUtils.rotate(bitmap, orientation, isFrontCamera, false);
            if (bitmap == null) {
                return null;
            }
        }

        RectF bmpRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF previewRect;
        // For 90 or 270 the view's width and height are swapped, so the rectangle matches the
        // rotated frame.
        if (Math.abs(captureRotation % 360) == 90 || Math.abs(captureRotation % 360) == 270) {
            previewRect = new RectF(0, 0, getHeight(), getWidth());
        } else {
            previewRect = new RectF(0, 0, getWidth(), getHeight());
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(captureRotation);
        // previewRect becomes the view's shape scaled to fit, centred inside the bitmap. Example:
        // a 1080x1440 bitmap with a 1080x2160 view gives scale 2/3, so 720x1440 at left 180.
        matrix.setRectToRect(previewRect, bmpRect, Matrix.ScaleToFit.CENTER);
        matrix.mapRect(previewRect);

        // Size mode 1 crops square. Mode 2 returns the visible region, or the whole bitmap when
        // every edge is within 1 px. Any other mode crops at 4:3.
        float ratio = 4f / 3f;

        switch (CameraSettings.getSizeMode()) {
            case 1:
                ratio = 1;
                break;
            case 2:
                if (Math.abs(bmpRect.left - previewRect.left) < 1 &&
                        Math.abs(bmpRect.top - previewRect.top) < 1 &&
                        Math.abs(bmpRect.right - previewRect.right) < 1 &&
                        Math.abs(bmpRect.bottom - previewRect.bottom) < 1) {
                    return bitmap;
                } else {
                    return Bitmap.createBitmap(bitmap, (int) previewRect.left, (int) previewRect.top,
                            (int) previewRect.width(), (int) previewRect.height());
                }
            default:
                break;
        }

        // only crop when the size ratio does not match
        if (ratio != CameraSettings.getRatio()
                && Math.abs(ratio - mode.width * 1.0f / mode.height) > 0.01f) {
            bitmap = cropBitmap(bitmap, previewRect, ratio, captureRotation);
        }

        return bitmap;
    }

    /**
     * Keeps a ratio-sized band at the side that matches the orientation. Square crops are shifted
     * by a 56 dp bar height, scaled from view height to rect size. Example: a 1080-wide rect at 0°
     * with ratio 1 keeps rows top to top + 1080, then moves down by the offset.
     */
    public Bitmap cropBitmap(Bitmap bitmap, RectF rect, float ratio, float orientation) {
        if (bitmap == null) {
            return null;
        }
        float absOrientation = orientation % 360;

        Rect newRect;
        int w = (int) rect.width();
        int h = (int) rect.height();
        int barHeight = DisplayUtils.dp2px(getContext(), 56f);
        int offset = 0;
        // The offset scales the bar by the longer rect side over the view height; for example, 168
        // px * 1440 / 1920 = 126.
        if (w > h) {
            offset = (int) (barHeight * (1f * w / getHeight()));
        } else {
            offset = (int) (barHeight * (1f * h / getHeight()));
        }
        if (absOrientation == 0) {
            newRect = new Rect((int) rect.left, (int) rect.top, (int) rect.right,
                    (int) rect.top + (int) (w * ratio));
            if (ratio == 1) {
                newRect.offset(0, offset);
            }
        } else if (absOrientation == 90) {
            newRect = new Rect((int) (rect.right - (int) (h * ratio)), (int) rect.top, (int) rect.right,
                    (int) rect.bottom);
            if (ratio == 1) {
                newRect.offset(-offset, 0);
            }
        } else if (absOrientation == 270) {
            newRect = new Rect((int) rect.left, (int) rect.top,
                    (int) (rect.left + (int) (h * ratio)), (int) rect.bottom);
            if (ratio == 1) {
                newRect.offset(offset, 0);
            }
        } else {
            newRect = new Rect((int) rect.left, (int) (rect.bottom - (int) (w * ratio)),
                    (int) rect.right, (int) rect.bottom);
            if (ratio == 1) {
                newRect.offset(0, -offset);
            }
        }

        // Bitmap.createBitmap requires newRect to lie within the bitmap.
        Bitmap newBmp = Bitmap.createBitmap(bitmap, newRect.left, newRect.top,
                newRect.width(), newRect.height());
        if (newBmp != null) {
            System.gc();
            bitmap = newBmp;
        }
        return bitmap;
    }

    public void setMergeBean(MergeBean bean) {
        mergeBean = bean;
    }

    private MediaBean saveBitmap(@NonNull Bitmap result, @Nullable OutputStream output) {
        // A file is created only when no stream is passed in. Without one of the two, nothing is
        // written, a failure toast is shown and null is returned.
        File file = output == null ? CameraUtils.createOutputFile(CameraUtils.MEDIA_TYPE_IMAGE) : null;
        if (output == null && file != null) {
            try {
                output = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        boolean saved = false;
        if (output != null) {
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                ExifEditor exifInterface = new ExifEditor();
                ExifTag tagImageWidth = exifInterface.buildTag(ExifEditor.TAG_IMAGE_WIDTH,
                        Integer.valueOf(result.getWidth()));
                ExifTag tagImageLength = exifInterface.buildTag(ExifEditor.TAG_IMAGE_LENGTH,
                        Integer.valueOf(result.getHeight()));
                DateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US); // exif时间戳格式
                String dateTime = dateFormat.format(new Date(System.currentTimeMillis()));
                ExifTag tagDateTime = exifInterface.buildTag(ExifEditor.TAG_DATE_TIME, dateTime);
                ExifTag tagSoftware = exifInterface.buildTag(ExifEditor.TAG_SOFTWARE,
                        getContext().getApplicationInfo().name);
                exifInterface.setTag(tagImageWidth);
                exifInterface.setTag(tagImageLength);
                exifInterface.setTag(tagDateTime);
                exifInterface.setTag(tagSoftware);
                // ExifEditor writes the bitmap with the width, height, time and app-name tags into
                // a memory buffer, which is then copied to the stream.
                exifInterface.writeExif(result, outputStream);
                output.write(outputStream.toByteArray());
                output.flush();
                output.close();
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    output.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Only a successful write to a file this method created is added to the media store and
        // returned as a MediaBean.
        if (saved && file != null) {
            Uri uri = CameraUtils.insertImage(appContext, file, "image/jpeg", System.currentTimeMillis(), null, 0,
                    result.getWidth(), result.getHeight());
            MediaBean mediaBean = new MediaBean();
            mediaBean.uri = uri;
            mediaBean.path = file.getAbsolutePath();
            mediaBean.dateTaken = System.currentTimeMillis();
            mediaBean.width = result.getWidth();
            mediaBean.height = result.getHeight();
            mediaBean.mediaType = 3;

            return mediaBean;
        }
        // A caller-supplied stream that was written successfully also reaches this point; it
        // returns null without a toast.
        final boolean succeeded = saved;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!succeeded) {
                    Toast.makeText(appContext, R.string.global_tips_fail, Toast.LENGTH_SHORT).show();
                }
            }
        });

        return null;
    }

    /**
     * The original filter chosen in initViews; it heads every chain and is set to null on detach.
     */
    private GPUImageFilter baseFilter;

    @Override
    public void onFilterSelected(GPUImageFilter filter) {
        // Face mode ignores panel filter picks.
        if (uiMode == 1) {
            return;
        }
        // Both original filters, matched by class simple name, are turned into null, so the
        // original is never added a second time on top of baseFilter.
        if (filter == null || TextUtils.equals(filter.getClass().getSimpleName(),
                FilterManager.ORIGINAL.filter.getClass().getSimpleName())
                || TextUtils.equals(filter.getClass().getSimpleName(),
                FilterManager.ORIGINAL_FALLBACK.filter.getClass().getSimpleName())) {
            filter = null;
        }
        userFilter = filter;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateFilterChain();
            }
        });
    }

    private void updateFilterChain() {
        // The order is base, beauty, lookup, then user filter. Example: a lookup of intensity 40
        // with beautyLevel 70 gives BeautyFilter(40); after onBeautyLevelChanged(70) clears the
        // intensity, it gives BeautyFilter(70).
        FilterChain chain = new FilterChain();
        // base filter
        chain.addFilter(baseFilter);
        if (lookupFilter != null && lookupIntensity != 0) {
            chain.addFilter(new BeautyFilter(getContext(), lookupIntensity));
        } else if (beautyLevel != 0) {
            chain.addFilter(new BeautyFilter(getContext(), beautyLevel));
        }

        if (lookupFilter != null) {
            chain.addFilter(lookupFilter);
        }

        if (userFilter != null) {
            chain.addFilter(userFilter);
        }

        // The chain is stored even on the plain path, so onSizeModeChanged can still reach its
        // listeners.
        filterChain = chain;
        // The plain preview (no GPU) has no renderer to hand the chain to.
        if (gpuImage == null) {
            return;
        }
        gpuImage.setFilter(chain);

        // Size listeners in the new chain are told the current display region straight away.
        onSizeModeChanged(CameraSettings.getSizeMode());
    }

    @Override
    public void onBeautyLevelChanged(int level) {
        // Clearing lookupIntensity lets the new level win over a picked item's intensity in
        // updateFilterChain.
        lookupIntensity = 0;
        beautyLevel = level;
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateFilterChain();
            }
        });
    }

    @Override
    public void onItemPicked(LookupFilterGroup item, boolean clearEffect) {
        // Clearing the effect or passing a null item removes the lookup and its intensity, which
        // lets beautyLevel decide again.
        if (clearEffect || item == null) {
            lookupFilter = null;
            lookupIntensity = 0;
        } else {
            lookupFilter = item;
            lookupIntensity = item.getIntensity();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateFilterChain();
            }
        });
    }


    @Override
    public void onMediaSelected(MediaBean mediaBean) {
        exportImg(mediaBean);
    }

    private void exportImg(MediaBean data) {
        // Opens the selected media in the preview screen with false as the flag.
        PicturePreviewActivity.start(appContext, data, false);
    }


    @Override
    public void onCameraSwitched() {
        // Dropping any pending switch first leaves at most one queued, so quick repeated taps
        // switch only once.
        handler.removeMessages(1);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onFlashModeChanged(final String mode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Silently skipped while the camera is closed; the saved setting is applied again
                // on the next configureCamera.
                if (cameraController == null) {
                    return;
                }
                try {
                    cameraController.setFlashMode(mode);
                } catch (Exception e) {
                    // the camera may already be released
                }
            }
        });
    }

    @Override
    public void onClose() {
        if (dataProcess != null) {
            dataProcess.requestBack();
        }
    }

    @Override
    public void onOpenSettings() {
        if (dataProcess != null) {
            dataProcess.openSettings();
        }
    }

    @Override
    public boolean isMirror() {
        if (cameraController != null) {
            return cameraController.isMirror();
        }
        return false;
    }

    /**
     * Runs on the camera thread via message 1. It cycles the id modulo the camera count (for
     * example, id 1 of 2 gives 0). Frames keep flowing, and configure runs directly because the
     * surface is still there.
     */
    private void switchCamera() {
        int numDevices = CameraUtils.getCameraCount();
        if (numDevices < 1) {
            // no basic camera
            return;
        }
        cancelFocus();
        releaseCamera(false);

        int newId = (CameraSettings.getCameraId() + 1) % numDevices;
        CameraSettings.setCameraId(newId);
        openCameraInternal(false);
        configureCamera();
    }

    public void onSwitchDone() {

    }

    /**
     * A full close-and-reopen on the camera thread. cancelFocus comes first so pendingFocus cannot
     * trigger an extra configure.
     */
    public void restartCamera() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                cancelFocus();
                closeCamera();
                startPreview();
                configureCamera();
            }
        });
    }

    public void destroy() {
    }

    public void onActivityStart() {
    }

    /**
     * Open must come before resume, so that the posted startPreview precedes configureCamera.
     */
    public void onActivityResume() {
        openCamera();
        resumeCamera();
    }

    /**
     * Pause comes first so face settings are restored and focus cancelled before the close is
     * queued.
     */
    public void onActivityPause() {
        onCameraPause();
        stopPreview();
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
        destroy();
    }

    /** Back closes the picture that was taken, then an open panel; true when it was used so. */
    public boolean handleBackPressed() {
        // Returns true even if the user then declines the retake dialog.
        if (isDoneViewShown()) {
            onDoneClicked(doneView);
            return true;
        }
        return uiMode == 0 && controlPanel.closeOpenPanel();
    }

    public boolean isFrontCamera() {
        return CameraUtils.isFrontCamera(CameraSettings.getCameraId());
    }

    @Override
    public void onFocusStateChanged(final int x, final int y) {
    }

    @Override
    public CameraModes getCameraController() {
        return cameraController;
    }

    /**
     * Returns the view's size, not the camera preview size held in previewWidth and previewHeight.
     */
    public int getPreviewWidth() {
        return getWidth();
    }

    public int getPreviewHeight() {
        return getHeight();
    }

    public void setICameraViewDataProcess(ICameraViewDataProcess dataProcess) {
        this.dataProcess = dataProcess;
    }

    public void setEntranceDynamicStickerPkgName(String entranceDynamicStickerPkgName) {
        if (controlPanel != null) {
            controlPanel.setEntranceDynamicStickerPkgName(entranceDynamicStickerPkgName);
        }
    }

    /**
     * Implemented by the host. getIntent decides whether a shot is returned as a system capture
     * result.
     */
    public interface ICameraViewDataProcess {

        void finishWithResult(int resultCode, Intent resultData);

        void requestBack();

        void openSettings();

        Intent getIntent();
    }


    @Override
    public void onShare(Bitmap data) {
        // The share screen opens only if the save produced a MediaBean. It needs getContext() to
        // be an Activity, because of the cast.
        MediaBean mediaBean = saveBitmap(data, null);
        if (mediaBean != null) {
        	ShareActivity.Companion.start((Activity) getContext(), mediaBean, 0, null);
        }
        // The control panel receives the bitmap whether or not the save succeeded.
        controlPanel.onBitmapReady(data);

        EventTracker.trackShare();
    }

    @Override
    public void onEdit(Bitmap data) {
        // The bitmap is handed over through a static setter before the editor starts.
        PictureEditActivity.setBitmap(data);
        PictureEditActivity.start(getContext(), null, -1, null);
        EventTracker.trackEdit();

    }

    @Override
    public void onDoneClicked(final CameraDoneView doneView) {
        CommonDialog dialog = new CommonDialog(getContext());
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(R.string.camera_done_dialog_content);
        dialog.setNegativeButton(R.string.dialog_btn_no, null);
        // invoke adapts the Kotlin-style callback to onClick. Choosing yes restarts the camera,
        // resets the done view and records the retake with the lookup name, or null.
        dialog.setPositiveButton(R.string.dialog_btn_yes, new DialogClickListener() {
            @Override
            public Object invoke(Object o) {
                return onClick((View) o);
            }

            public Unit onClick(View view) {
                restartCamera();
                doneView.reset();
                String filterName = lookupFilter == null ? null :
                        lookupFilter.getFilterName();
                EventTracker.trackRetake(filterName);
                return null;
            }
        });
        dialog.show();
    }

    /**
     * Settings saved by handleModeBackup and written back by handleModeRev.
     */
    private int savedRatio;

    private int savedShotMode;

    private int savedFlashMode;

    private int savedCameraId;

    /**
     * Replaced by configureCamera on each configure, for the controller that has just been opened.
     */
    private OrientationHelper orientationHelper;


    @Override
    public void onSizeModeChanged(int sizeMode) {
        if (filterChain == null) {
            return;
        }
        List<OnFilterActualSizeChangeListener> sizeChangeListeners = new ArrayList<>();
        // Listeners are gathered from the chain's merged filters and one level of nested groups,
        // plus the chain itself.
        List<GPUImageFilter> filters = filterChain.getMergedFilters();
        if (filters != null && filters.size() > 0) {
            for (GPUImageFilter filter : filters) {
                if (filter instanceof OnFilterActualSizeChangeListener) {
                    sizeChangeListeners.add((OnFilterActualSizeChangeListener) filter);
                }
                if (filter instanceof GPUImageFilterGroup) {
                    List<GPUImageFilter> subFilters = ((GPUImageFilterGroup) filter).getMergedFilters();
                    if (subFilters != null && subFilters.size() > 0) {
                        for (GPUImageFilter subFilter : subFilters) {
                            if (subFilter instanceof OnFilterActualSizeChangeListener) {
                                sizeChangeListeners.add((OnFilterActualSizeChangeListener) subFilter);
                            }
                        }
                    }
                }
            }
        }
        if (filterChain instanceof OnFilterActualSizeChangeListener) {
            sizeChangeListeners.add((OnFilterActualSizeChangeListener) filterChain);
        }

        if (sizeChangeListeners.size() <= 0) {
            return;
        }

        int screenWidth = getPreviewWidth();
        int screenHeight = getPreviewHeight();


        RectF ratioDisplayRegion = new RectF();
        // Mode 1 uses a square under a 56 dp bar, mode 0 a 4:3 region from the top, and any other
        // mode the whole view. Example: for a width of 1080 at density 3, mode 0 spans 0 to 1440
        // and mode 1 spans 168 to 1248.
        if (sizeMode == 1) {
            int barHeight = DisplayUtils.dp2px(getContext(), 56f);
            ratioDisplayRegion.set(0, barHeight, screenWidth, barHeight + screenWidth);
        } else if (sizeMode == 0) {
            ratioDisplayRegion.set(0, 0, screenWidth, screenWidth * 4 / 3f);

        } else {
            ratioDisplayRegion.set(0, 0, screenWidth, screenHeight);
        }
        for (OnFilterActualSizeChangeListener listener : sizeChangeListeners) {
            listener.onFilterActualSizeChanged(screenWidth, screenHeight, ratioDisplayRegion);
        }
    }

    public boolean isDoneViewShown() {
        return doneView != null && doneView.getVisibility() == VISIBLE;
    }


    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // Frame analysis runs off the callback thread, using the preview size stored by
        // configureCamera.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                FrameProcessor.getInstance()
                        .onPreviewFrame(data, previewWidth, previewHeight);
            }
        });
        if (uiMode == 1) {
            post(new Runnable() {
                @Override
                public void run() {
                    // true only for a single, well posed face with an open mouth
                    boolean hasface = false;
                    int number = FaceDetector.getInstance().getFaceCount();
                    // Only exactly one face, with a score above 0.5, is evaluated; any other count
                    // shows the fit hint.
                    if (number == 1) {
                        FaceInfo faceInfo = FaceDetector.getInstance().getFace(0);
                        if (faceInfo.score > 0.5f) {
                            // The angles are converted from radians to degrees. The pose fails
                            // beyond 8° pitch, 15° yaw or 45° roll, or when the face rect is
                            // missing or empty.
                            float pitch = (float) (faceInfo.pitch * 180.0F / Math.PI);
                            float yaw = (float) (faceInfo.yaw * 180.0F / Math.PI);
                            float roll = (float) (faceInfo.roll * 180.0F / Math.PI);

                            boolean isFit = faceInfo.rect != null && faceInfo.rect.width() > 0 && faceInfo.rect.height() > 0;

                            boolean poseBad = Math.abs(pitch) > 8 || Math.abs(yaw) > 15 || Math.abs(roll) > 45 || !isFit;

                            float valueY = faceInfo.landmarks[33];

                            // Threshold from the screen size; for example, 1080x2160 gives (1080 -
                            // 1440) / 1080 ≈ -0.333. Landmark value 33 must exceed it.
                            float minMouth = (ScreenUtils.screenHeight / 2.0F - ScreenUtils.screenWidth * 4.0F / 3.0F) / (ScreenUtils.screenHeight / 2.0F);
                            boolean openMouth = valueY > minMouth;

                            hasface = !poseBad && openMouth;

                        }
                        faceControlPanel.setHintText(hasface ? "" : getResources().getString(R.string.face_camera_fit_hint));
                    } else {
                        faceControlPanel.setHintText(getResources().getString(R.string.face_camera_fit_hint));
                    }
                    // The mask is shown and discern mode 1 is used when there is no fitting face;
                    // otherwise the mask is hidden and mode 0 is used.
                    faceControlPanel.toggleFaceMask(!hasface);
                    faceControlPanel.setDiscernMode(hasface ? 0 : 1);
                }
            });
        }
    }

    public void setUIControlMode(int mode) {
        uiMode = mode;
        // Only panel visibility changes here. The face settings backup happens in openCamera,
        // which reads uiMode at that time.
        controlPanel.setVisibility(uiMode == 0 ? View.VISIBLE : View.GONE);
        faceControlPanel.setVisibility(uiMode == 1 ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onEvent(CameraResetEvent event) {
        // Clears GPUImage's image, restarts the camera and resets the done view; any exception is
        // printed and does not propagate.
        try {
            if (gpuImage != null) {
                gpuImage.deleteImage();
            }
            restartCamera();
            doneView.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
