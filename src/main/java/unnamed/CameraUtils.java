package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.Camera;

import com.module.AppApplication;

/** The phone's cameras; saving to the gallery is MediaStoreHelper's. */
public class CameraUtils extends MediaStoreHelper {

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static boolean isFrontCamera(int cameraId) {
        if (cameraId < 0 || cameraId >= getCameraCount()) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Every phone can show the camera on a plain surface. */
    public static boolean isSurfacePreviewSupported() {
        return true;
    }

    /** The full filters need OpenGL ES 3; older phones get the fallback filters. */
    public static boolean isFullFilterSupported() {
        ActivityManager manager = (ActivityManager) AppApplication.getInstance()
                .getSystemService(Context.ACTIVITY_SERVICE);
        return manager.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}
