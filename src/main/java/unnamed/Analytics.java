package unnamed;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the analytics service, which is not rebuilt here: each event, with its
 * parameters, and each page shown is written to Logcat (tag "Analytics") and goes nowhere else.
 * The callers build events under several class and method names (AnalyticsEvent, StatEvent,
 * StatisticsEvent, EventTracker and EventLogger are this class); all do the same.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    private final String name;
    private final Map<String, Object> params = new LinkedHashMap<>();

    protected Analytics(String name) {
        this.name = name;
    }

    public static Analytics event(String name) {
        return new Analytics(name);
    }

    public static Analytics create(String name) {
        return new Analytics(name);
    }

    public static Analytics newEvent(String name) {
        return new Analytics(name);
    }

    public static Analytics trackEvent(String name) {
        return new Analytics(name);
    }

    public Analytics put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public Analytics param(String key, Object value) {
        return put(key, value);
    }

    public Analytics addParam(String key, Object value) {
        return put(key, value);
    }

    public void send() {
        Log.i(TAG, "event " + name + " " + params);
    }

    public void report() {
        send();
    }

    /** A screen that the user sees. */
    public static void page(String name) {
        Log.i(TAG, "page " + name);
    }

    public static void trackShow(String name) {
        event("sticker_show").put("eb_key1", name).send();
    }

    public static void trackCameraClick() {
        event("gallery_camera_c").send();
    }

    public static void trackShare() {
        event("camera_share_c").send();
    }

    public static void trackEdit() {
        event("camera_edit_c").send();
    }

    public static void trackRetake(String filter) {
        event("camera_retake_c").put("eb_key1", filter).send();
    }

    public static void trackSwitchCamera(String camera) {
        event("camera_switch_c").put("eb_key1", camera).send();
    }

    public static void trackAlbum() {
        event("camera_album_c").send();
    }

    public static void trackFlash(String mode) {
        event("camera_flash_c").put("eb_key1", mode).send();
    }

    public static void trackRatio(String ratio) {
        event("camera_ratio_c").put("eb_key1", ratio).send();
    }

    public static void trackTakePhoto(String filter, String sticker, int beautyLevel, String camera,
                                      String ratio, String flash, String timer) {
        event("camera_take_photo_c").put("filter", filter).put("sticker", sticker)
                .put("beauty", beautyLevel).put("camera", camera).put("ratio", ratio)
                .put("flash", flash).put("timer", timer).send();
    }
}
