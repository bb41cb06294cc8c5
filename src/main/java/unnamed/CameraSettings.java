package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.module.AppApplication;

/**
 * The camera's settings, kept in the preferences so that they hold after the camera closes: the
 * camera in use, the size mode (0 is 3:4, 1 is 1:1, 2 is the full screen), the flash mode (an
 * index into FlashMode.VALUES), the timer (an index of ControlKeys' timer actions), the shot mode,
 * the control mode last used and the choices of the settings screen (preview path, front-camera
 * mirror, picture quality).
 */
public class CameraSettings {

    /** Flash modes as the camera names them, in the order that the flash button cycles through. */
    public static class FlashMode {
        public static final String[] VALUES = {"off", "on", "auto", "torch"};
    }

    private static final String PREFS = "camera_settings";
    private static final CameraSettings INSTANCE = new CameraSettings();

    /** Whether the preview is mirrored, as it is on a front camera. */
    public boolean mirror;

    private static float screenRatio = 9f / 16f;

    public static CameraSettings getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs() {
        return AppApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int get(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    private static void set(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getCameraId() {
        return get("camera_id", 0);
    }

    public static void setCameraId(int cameraId) {
        set("camera_id", cameraId);
        INSTANCE.mirror = CameraUtils.isFrontCamera(cameraId);
    }

    public static int getSizeMode() {
        return get("size_mode", 0);
    }

    public static void setSizeMode(int sizeMode) {
        set("size_mode", sizeMode);
    }

    public static int getFlashMode() {
        return get("flash_mode", 0);
    }

    public static void setFlashMode(int flashMode) {
        set("flash_mode", flashMode);
    }

    public static int getTimerMode() {
        return get("timer_mode", ControlKeys.TIMER_OFF.getIndex());
    }

    public static void setTimerMode(int timerMode) {
        set("timer_mode", timerMode);
    }

    public static int getShotMode() {
        return get("shot_mode", 0);
    }

    public static void setShotMode(int shotMode) {
        set("shot_mode", shotMode);
    }

    /** The key of the control mode in use; the camera starts in photo mode. */
    public static int getLastControlKey() {
        return get("last_control_key", ControlKeys.PHOTO_MODE.getKey());
    }

    /** The screen's width over its height. */
    public static void setScreenRatio(float ratio) {
        screenRatio = ratio;
    }

    /** The long side over the short side of the pictures: the screen's in full mode, else 4:3. */
    public static float getRatio() {
        return getSizeMode() == 2 ? 1f / screenRatio : 4f / 3f;
    }

    /** Whether the preview goes to a plain surface rather than through the filters. */
    public static boolean isSurfacePreview() {
        return prefs().getBoolean("surface_preview", false);
    }

    public static void setSurfacePreview(boolean surfacePreview) {
        prefs().edit().putBoolean("surface_preview", surfacePreview).apply();
    }

    /** Whether photos of the front camera are saved mirrored, as its preview shows them. */
    public static boolean isMirrorEnabled() {
        return prefs().getBoolean("mirror", true);
    }

    public static void setMirrorEnabled(boolean mirrorEnabled) {
        prefs().edit().putBoolean("mirror", mirrorEnabled).apply();
    }

    /** The JPEG quality of the photos, 0 to 100. */
    public static int getPictureQuality() {
        return get("picture_quality", 95);
    }

    public static void setPictureQuality(int quality) {
        set("picture_quality", quality);
    }
}
