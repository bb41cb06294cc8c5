package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The phone's camera device for the app in its host: a back and a front camera, the preview
 * surfaces created, and frames of a scene picture (grey with none) handed to a camera that
 * previews.
 */
public class CameraDevice {

    private static final Set<android.view.SurfaceHolder.Callback> surfacesCreated = new HashSet<>();
    /** What the cameras see. */
    private static Bitmap seen;

    /** How each camera's sensor lies in the phone: the back one's at 90 degrees, the front one's at 270. */
    private static final int[] ORIENTATIONS = {90, 270};

    /** The phone's cameras: a back one and a front one. */
    public static void install() {
        surfacesCreated.clear();
        addCameras();
    }

    private static void addCameras() {
        for (int id = 0; id < ORIENTATIONS.length; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = ORIENTATIONS[id];
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * The phone's part for the screen: its preview surfaces are created, and an open camera
     * that previews gets a frame of the scene.
     */
    public static void run(View root, Bitmap scene) {
        seen = scene;
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View view : views) {
            if (view instanceof android.view.SurfaceView && view.isShown()) {
                for (android.view.SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(
                        (android.view.SurfaceView) view).getFakeSurfaceHolder().getCallbacks())) {
                    // A GLSurfaceView hears its own surface to feed its renderer, which the renderer stand-in has none of.
                    if (callback != view && surfacesCreated.add(callback)) {
                        callback.surfaceCreated(((android.view.SurfaceView) view).getHolder());
                    }
                }
            }
            Object controller = view.getId() != view.getResources().getIdentifier("camera_view", "id",
                    view.getContext().getPackageName()) ? null : fieldOf(view, "cameraController");
            Camera camera = controller == null ? null
                    : ReflectionHelpers.callInstanceMethod(controller, "getCamera");
            if (camera != null && shadowOf(camera).isPreviewing()) {
                Camera.Size size = camera.getParameters().getPreviewSize();
                shadowOf(camera).invokePreviewCallback(toNv21(scene, size.width, size.height,
                        ORIENTATIONS[(int) ReflectionHelpers.callInstanceMethod(controller, "getCameraId")]));
            }
        }
    }

    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    private static Object fieldOf(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (ReflectiveOperationException e) {
                // not declared here
            }
        }
        return null;
    }

    /**
     * The camera's sensor (robolectric.properties names it): it stays as it lies in the phone, and
     * its shutter takes the JPEG of the scene, at the picture size, turned by the rotation that
     * the app asks for.
     */
    @Implements(Camera.class)
    public static class Sensor extends ShadowCamera {

        @RealObject
        private Camera camera;

        /** Robolectric's camera takes the preview's turn on the screen for its sensor's; not this one. */
        @Implementation
        @Override
        protected void setDisplayOrientation(int degrees) {
            super.setDisplayOrientation(degrees);
            addCameras();
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPictureSize();
            Matrix turn = new Matrix();
            turn.postRotate(Math.max(0, parameters.getInt("rotation")));
            Bitmap sensor = frame(seen, size.width, size.height, ORIENTATIONS[getLastOpenedCameraId()]);
            Bitmap picture = Bitmap.createBitmap(sensor, 0, 0, sensor.getWidth(), sensor.getHeight(), turn, true);
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, parameters.getJpegQuality(), out);
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }

    /**
     * The scene as the sensor sees it: landscape, the scene turned back by the sensor's
     * orientation, as it lies in the phone.
     */
    private static Bitmap frame(Bitmap scene, int width, int height, int orientation) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (scene == null) {
            frame.eraseColor(Color.GRAY);
        } else {
            Canvas canvas = new Canvas(frame);
            canvas.rotate(-orientation, width / 2f, height / 2f);
            float w = height;
            float h = width;
            canvas.drawBitmap(scene, null, new android.graphics.RectF((width - w) / 2, (height - h) / 2,
                    (width + w) / 2, (height + h) / 2), null);
        }
        return frame;
    }

    /** The scene as a camera frame, in NV21. */
    private static byte[] toNv21(Bitmap scene, int width, int height, int orientation) {
        Bitmap frame = frame(scene, width, height, orientation);
        int[] argb = new int[width * height];
        frame.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xFF;
                int g = (c >> 8) & 0xFF;
                int b = c & 0xFF;
                nv21[y * width + x] = (byte) Math.max(0, Math.min(255, (66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + (y / 2) * width + x;
                    nv21[uv] = (byte) Math.max(0, Math.min(255, (112 * r - 94 * g - 18 * b + 128 >> 8) + 128));
                    nv21[uv + 1] = (byte) Math.max(0, Math.min(255, (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128));
                }
            }
        }
        return nv21;
    }
}
