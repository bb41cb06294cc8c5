package com.library.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.library.gpuimage.util.OpenGLUtils;


/**
 * Stand-in for the maker's OpenGL renderer (GPUImage), which draws the camera's preview through a
 * filter chain on a GL surface. Here nothing is drawn: it keeps the filter that is set, runs the
 * camera's preview, hands each preview frame to the preview callback, and takePicture hands back
 * the last frame the camera gave, turned and mirrored as set up, when the next render is asked for.
 */
public class GPUImage {

    public interface PictureCallback {
        void onPictureTaken(Bitmap bitmap);
    }

    private GPUImageFilter filter;
    private GLSurfaceView surfaceView;
    private GPUImageRenderer.OnPreviewCallback previewCallback;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private byte[] lastFrame;
    private int frameWidth;
    private int frameHeight;
    private PictureCallback pendingPicture;

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** The filter that is set: the chain that the preview and the pictures go through. */
    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setGLSurfaceView(GLSurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setOnPreviewCallback(GPUImageRenderer.OnPreviewCallback previewCallback) {
        this.previewCallback = previewCallback;
    }

    /** Starts the camera's preview, its frames turned by rotation and mirrored as asked. */
    public void setUpCamera(Camera camera, int rotation, boolean flipHorizontal, boolean flipVertical) {
        this.rotation = rotation;
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        Camera.Size size = camera.getParameters().getPreviewSize();
        frameWidth = size.width;
        frameHeight = size.height;
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera frameCamera) {
                synchronized (GPUImage.this) {
                    lastFrame = data;
                }
                if (previewCallback != null) {
                    previewCallback.onPreviewFrame(data, frameCamera);
                }
            }
        });
        camera.startPreview();
    }

    public synchronized void takePicture(PictureCallback callback) {
        pendingPicture = callback;
    }

    /** Draws the next frame: here, hands a waiting picture its frame. */
    public void requestRender() {
        PictureCallback callback;
        byte[] frame;
        synchronized (this) {
            callback = pendingPicture;
            pendingPicture = null;
            frame = lastFrame;
        }
        if (callback != null) {
            callback.onPictureTaken(frame == null ? null : toBitmap(frame));
        }
    }

    /** The picture through the filter: here, where nothing is drawn, a copy of the picture. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap, GPUImageFilter filter) {
        this.filter = filter;
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    public synchronized void deleteImage() {
        lastFrame = null;
    }

    private Bitmap toBitmap(byte[] nv21) {
        Bitmap frame = OpenGLUtils.nv21ToBitmap(nv21, frameWidth, frameHeight);
        if (frame == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
    }
}
