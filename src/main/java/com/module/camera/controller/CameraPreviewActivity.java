/*
 * Hosts the camera preview and passes the launching intent's UI mode, entrance sticker package and
 * merge data to a CameraView. It forwards each lifecycle step to that view only once camera and
 * storage permissions are granted. Accelerometer jolts become autofocus requests, orientation
 * changes go to the view, and secure-camera launches show over the lock screen and close when the
 * screen turns off. The view calls back to finish with a result, go back or open settings.
 */
package com.module.camera.controller;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import camera.photo.beauty.editor.R;

import com.library.base.PermissionBaseActivity;
import com.library.utils.DisplayUtils;
import com.module.camera.view.CameraView;
import com.module.face.bean.MergeBean;
import com.module.setting.SettingActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.StatisticsEvent;
import unnamed.CameraSettings;

public class CameraPreviewActivity extends PermissionBaseActivity implements SensorEventListener, CameraView.ICameraViewDataProcess {

    /**
     * Int extra holding the UI mode, 0 when absent; mode 1 reports itself as the face camera page.
     */
    public static String uiModeKey = "KEY_INTENT_UI_CONTROL_MODE";

    /**
     * String extra naming the sticker package the view opens with, applied only once permission is
     * granted.
     */
    public static String entranceKey = "KEY_INTENT_ENTRANCE_DYNAMIC_STICKER_PKG_NAME";

    /**
     * True until the first onResume ends, so onPermissionResult restarts the camera only for
     * grants after that.
     */
    private boolean firstResume = true;
    private boolean permissionGranted;

    private int uiControlMode = 0;
    /**
     * Set by a secure camera launch action; onDestroy unregisters the screen-off receiver only
     * when it is true.
     */
    private boolean secureCapture;

    private CameraView cameraView;

    private SensorManager sensorManager;

    private MergeBean mergeBean;


    @Override
    protected int getPermissionTipsRes() {
        return R.string.tips_of_camera_permission;
    }

    @Override
    protected void onPermissionResult(boolean permissionGranted) {
        this.permissionGranted = permissionGranted;
        // 权限回调在onResume之前,不需要每次都重新打开
        if (this.permissionGranted && !firstResume) {
            cameraView.restartCamera();
        }
        // The null check covers a callback before onCreate has found the view; onCreate then
        // applies the entrance package itself.
        if (this.permissionGranted && cameraView != null) {
            cameraView.setEntranceDynamicStickerPkgName(getIntent().getStringExtra(CameraPreviewActivity.entranceKey));
        }
    }

    @NonNull
    @Override
    protected List<String> getRequiredPermissions() {
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissions;
    }

    public static void start(Context context) {
        start(context, null, 0, false);
    }


    /**
     * FLAG_ACTIVITY_CLEAR_TOP is added only when finishBefore is set. The fade applies only to an
     * Activity context, and any exception from it is caught so the launch stands.
     */
    public static void start(Context context, String entrancePkgName, int uiMode, boolean finishBefore) {
        Intent intent = new Intent(context, CameraPreviewActivity.class);
        intent.putExtra(entranceKey, entrancePkgName);
        if (finishBefore)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(CameraPreviewActivity.uiModeKey, uiMode);
        context.startActivity(intent);
        try {
            if (context instanceof Activity) {
                ((Activity) context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the camera in a UI mode with the face studio's choices, which the face camera hands
     * back to it; finishBefore clears the screens above an existing instance.
     */
    public static void start(Context context, int uiMode, MergeBean mergeBean, boolean finishBefore) {
        Intent intent = new Intent(context, CameraPreviewActivity.class);
        intent.putExtra(uiModeKey, uiMode);
        // Read back in onCreate with getParcelableExtra under the same key.
        intent.putExtra("key_merge", mergeBean);
        if (finishBefore)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the mode and merge data are set when the base
        // class runs.
        if (getIntent() != null) {
            uiControlMode = getIntent().getIntExtra(uiModeKey, 0);
            mergeBean = getIntent().getParcelableExtra("key_merge");
        } else
            uiControlMode = 0;
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_camera_preview);

        // Width over height, e.g. 1080 / 1920 = 0.5625.
        CameraSettings.setScreenRatio(DisplayUtils.getWindowWidth(
                this) * 1.0f / DisplayUtils.getWindowHeight(this));

        cameraView = findViewById(R.id.camera_view);
        cameraView.setUIControlMode(uiControlMode);
        cameraView.setICameraViewDataProcess(CameraPreviewActivity.this);
        initSecureMode();
        // Opens the camera and applies the entrance package only when permission is already
        // granted.
        if (permissionGranted) {
            cameraView.openCamera();
            cameraView.setEntranceDynamicStickerPkgName(getIntent().getStringExtra(CameraPreviewActivity.entranceKey));
        }
        // Created here, enabled in onResume only with permission, and disabled in every onPause.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                cameraView.setDisplayRotation(orientation);
            }
        };
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        cameraView.setMergeBean(mergeBean);
    }

    /**
     * Finishes the screen when the display turns off; registered only for secure launches.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CameraPreviewActivity.this.finish();
        }
    };

    /**
     * Either secure camera action sets secureCapture, which ORs FLAG_SHOW_WHEN_LOCKED into the
     * window's current attributes.
     */
    private void initSecureMode() {
        if (getIntent() == null) {
            return;
        }
        String action = getIntent().getAction();
        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
            secureCapture = true;
        }

        if (secureCapture) {
            if (getWindow() == null) {
                return;
            }
            getWindow().getAttributes().flags |= android.view.WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            registerReceiver(screenOffReceiver, intentFilter);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (permissionGranted) {
            cameraView.onActivityStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (permissionGranted) {
            cameraView.onActivityResume();
            orientationListener.enable();
        }
        // Cleared after each resume, so from then on a permission grant restarts the camera.
        firstResume = false;
        // The accelerometer is registered on each resume at the fastest rate and unregistered in
        // onPause.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
    }

    private OrientationEventListener orientationListener;

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
        orientationListener.disable();
        // Dropped on pause; onCreate already handed it to the view.
        mergeBean = null;
        if (permissionGranted) {
            cameraView.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (permissionGranted) {
            cameraView.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionGranted) {
            cameraView.onActivityDestroy();
        }
        // Matches initSecureMode; if that returned early on a null window, unregisterReceiver
        // throws and the catch ignores it.
        if (secureCapture) {
            try {
                unregisterReceiver(screenOffReceiver);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void finishWithResult(int result, Intent data) {
        setResult(result, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void requestBack() {
        // Routed through onBackPressed so the camera view gets the first chance to handle it.
        onBackPressed();
    }

    @Override
    public void openSettings() {
        StatisticsEvent.create("camera_setting_c").send();
        SettingActivity.start(this);
    }

    @Override
    public void onBackPressed() {
        // When the view handles back it returns true and the activity stays open.
        if (cameraView.handleBackPressed()) return;
        super.onBackPressed();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            handleMotion(sensorEvent);
        }
    }

    private void handleMotion(SensorEvent sensorEvent) {
        float[] values = sensorEvent.values;
        // Sum of squared axes in (m/s²)². Example: magnitude 10.2 gives 104.04 / 96.17 ≈ 1.082,
        // which passes the 1.08 bar; at rest, with magnitude 9.81, the ratio is about 1.0 and
        // nothing happens.
        float value = values[0] * values[0] + values[1] * values[1] + values[2] * values[2];
        // squared acceleration relative to squared gravity
        if (value / 96.17039F >= 1.08 && permissionGranted) {
            cameraView.triggerAutoFocus();
        }
    }

    @Override
    public String getPageName() {
        // The done view takes precedence over the mode; mode 1 reports face camera, any other mode
        // camera.
        if (cameraView != null && cameraView.isDoneViewShown())
            return "finish";
        if (uiControlMode == 1)
            return "face camera";
        return "camera";
    }
}
