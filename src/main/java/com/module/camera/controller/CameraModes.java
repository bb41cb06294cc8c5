/*
 * Wraps one android.hardware.Camera chosen by id. The constructor reads the camera's facing and
 * mounting angle to work out the display orientation, and open must come before any call that uses
 * the camera, since it creates the Camera and sets the picture and preview sizes picked by
 * closest. Most other methods read the current parameters, change one setting and write them back.
 * release stops and frees the camera so a later open can start again. Focus modes are handed out
 * with a prefix, and setFocusMode expects a string in that prefixed form.
 */
package com.module.camera.controller;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One of the phone's cameras, opened for a portrait screen: the picture size closest to the asked
 * ratio, a preview of the same ratio, and the display orientation that shows it upright. Focus
 * modes go by this class's names, "focus_mode_" and the camera's name.
 */
public class CameraModes {

    /** A picture size of the camera. */
    public static class CameraMode {
        public final int width;
        public final int height;

        CameraMode(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface JpegCallback {
        void onJpegTaken(byte[] jpeg);
    }

    private static final String FOCUS_PREFIX = "focus_mode_";

    private final int cameraId;
    private final boolean front;
    private Camera camera;
    private CameraMode mode;
    private int displayOrientation;

    public CameraModes(int cameraId) {
        this.cameraId = cameraId;
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        front = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera's preview is mirrored, so its angle turns the other way: a mounting of
        // 270 gives (360 - 270) % 360 = 90, and 0 gives 0; a back camera uses the mounting angle
        // as it is.
        displayOrientation = front ? (360 - info.orientation % 360) % 360 : info.orientation;
    }

    /** Opens the camera with the sizes closest to ratio (the long side over the short one). */
    public void open(int attempt, float ratio) {
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();
        // When the camera lists no picture sizes, its current picture size is kept and recorded in
        // mode.
        Camera.Size picture = closest(parameters.getSupportedPictureSizes(), ratio);
        if (picture != null) {
            parameters.setPictureSize(picture.width, picture.height);
            mode = new CameraMode(picture.width, picture.height);
        } else {
            Camera.Size size = parameters.getPictureSize();
            mode = new CameraMode(size.width, size.height);
        }
        // The preview is matched to the same target ratio, so it frames what the picture will
        // hold.
        Camera.Size preview = closest(parameters.getSupportedPreviewSizes(), ratio);
        if (preview != null) {
            parameters.setPreviewSize(preview.width, preview.height);
        }
        camera.setParameters(parameters);
        camera.setDisplayOrientation(displayOrientation);
    }

    /** The largest size whose ratio is nearest to the one asked for. */
    private static Camera.Size closest(List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        float bestGap = Float.MAX_VALUE;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            // The ratio is the long side over the short one, so 1920x1080 and 1080x1920 both give
            // about 1.778, a gap of about 0.002 from a target of 1.78.
            float gap = Math.abs(Math.max(size.width, size.height) / (float) Math.min(size.width, size.height) - ratio);
            // A size wins when it is closer by more than 0.01, or when it is within 0.01 of the
            // best gap and larger in area; the 4:3 sizes 4000x3000 and 1600x1200 tie, and the
            // larger is kept in either order.
            if (gap < bestGap - 0.01f || (Math.abs(gap - bestGap) <= 0.01f && best != null
                    && size.width * size.height > best.width * best.height)) {
                best = size;
                bestGap = gap;
            }
        }
        return best;
    }

    public void release() {
        if (camera != null) {
            // The preview is stopped before release, and camera is set to null so further release
            // calls do nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isMirror() {
        return front;
    }

    public CameraMode getCameraMode() {
        return mode;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public List<String> getSupportedFocusModes() {
        List<String> modes = new ArrayList<>();
        // A fresh list on each call with every supported mode prefixed: auto becomes
        // focus_mode_auto.
        List<String> supported = camera.getParameters().getSupportedFocusModes();
        if (supported != null) {
            for (String focusMode : supported) {
                modes.add(FOCUS_PREFIX + focusMode);
            }
        }
        return modes;
    }

    public void setFocusMode(String focusMode) {
        Camera.Parameters parameters = camera.getParameters();
        // Strips the prefix by its length, so focus_mode_auto sets auto; a string shorter than the
        // prefix throws.
        parameters.setFocusMode(focusMode.substring(FOCUS_PREFIX.length()));
        camera.setParameters(parameters);
    }

    public void setFlashMode(String flashMode) {
        Camera.Parameters parameters = camera.getParameters();
        List<String> supported = parameters.getSupportedFlashModes();
        // A flash mode the camera doesn't list, or a camera with no flash list, leaves the
        // parameters unchanged.
        if (supported != null && supported.contains(flashMode)) {
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    /** The turn, in degrees, that the taken JPEG is marked with. */
    public void setRotation(int rotation) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        camera.startPreview();
    }

    /** Focuses, and meters, on the area (in -1000 to 1000 across the sensor) where the camera can. */
    public void setFocusArea(Rect area) {
        Camera.Parameters parameters = camera.getParameters();
        // One area at the highest weight, 1000, set for focus or metering only where the camera
        // supports at least one such area.
        List<Camera.Area> areas = Collections.singletonList(new Camera.Area(area, 1000));
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(areas);
        }
        if (parameters.getMaxNumMeteringAreas() > 0) {
            parameters.setMeteringAreas(areas);
        }
        camera.setParameters(parameters);
    }

    public void autoFocus() {
        // No callback is passed, so the end of focusing is not reported.
        camera.autoFocus(null);
    }

    public void cancelAutoFocus() {
        camera.cancelAutoFocus();
    }

    public void takePicture(Camera.ShutterCallback shutter, final JpegCallback callback, int quality) {
        Camera.Parameters parameters = camera.getParameters();
        // Quality is set before each shot, so every picture uses the quality given to its own
        // call.
        parameters.setJpegQuality(quality);
        camera.setParameters(parameters);
        camera.takePicture(shutter, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                // Hands over the JPEG bytes the camera produced; raw data is not asked for, since
                // that callback is null.
                callback.onJpegTaken(data);
            }
        });
    }
}
