package host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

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

    /** The phone's cameras: a back one and a front one, both upright in portrait. */
    public static void install() {
        surfacesCreated.clear();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    /**
     * The phone's part for the screen: its preview surfaces are created, and an open camera
     * that previews gets a frame of the scene.
     */
    public static void run(View root, Bitmap scene) {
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
                shadowOf(camera).invokePreviewCallback(toNv21(scene, size.width, size.height));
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

    /** The scene as a camera frame: landscape, NV21, the scene turned to lie as a back camera sees it. */
    private static byte[] toNv21(Bitmap scene, int width, int height) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (scene == null) {
            frame.eraseColor(Color.GRAY);
        } else {
            Canvas canvas = new Canvas(frame);
            canvas.rotate(-90, width / 2f, height / 2f);
            float w = height;
            float h = width;
            canvas.drawBitmap(scene, null, new android.graphics.RectF((width - w) / 2, (height - h) / 2,
                    (width + w) / 2, (height + h) / 2), null);
        }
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
