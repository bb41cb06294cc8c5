package com.module.camera.controller;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.module.camera.view.AutoFocusView;

/**
 * Focuses the camera where the preview is tapped, or in its middle, and shows the focus ring there.
 * The view handed in is the preview, which is also the Listener.
 */
public class FocusController {

    public interface Listener {
        void onFocusStateChanged(int x, int y);

        CameraModes getCameraController();

        boolean isMirror();
    }

    /** Half the side of the focus area, in the camera's coordinates. */
    private static final int AREA = 100;

    private final View view;
    private final Listener listener;
    private final AutoFocusView autoFocusView;
    private volatile boolean focusEnabled;

    @SuppressLint("ClickableViewAccessibility")
    public FocusController(View view, AutoFocusView autoFocusView) {
        this.view = view;
        this.listener = (Listener) view;
        this.autoFocusView = autoFocusView;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    focus((int) event.getX(), (int) event.getY());
                }
                return true;
            }
        });
    }

    public void setFocusEnabled(boolean focusEnabled) {
        this.focusEnabled = focusEnabled;
    }

    public boolean isFocusEnabled() {
        return focusEnabled;
    }

    /** Focuses at the point of the preview; -1, -1 is its middle. */
    public void focus(int x, int y) {
        if (!focusEnabled) {
            return;
        }
        final int fx = x < 0 ? view.getWidth() / 2 : x;
        final int fy = y < 0 ? view.getHeight() / 2 : y;
        CameraModes camera = listener.getCameraController();
        if (camera == null) {
            return;
        }
        try {
            camera.setFocusArea(areaAt(fx, fy, camera.getDisplayOrientation()));
            camera.autoFocus();
        } catch (RuntimeException e) {
            // the camera was released meanwhile
            return;
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                autoFocusView.showFocus(fx, fy);
            }
        });
        listener.onFocusStateChanged(fx, fy);
    }

    /**
     * The area around the preview's point in the camera's coordinates (-1000 to 1000 across its
     * sensor as it lies, before the preview's turn and, for the front camera, its mirroring).
     */
    private Rect areaAt(int x, int y, int displayOrientation) {
        Matrix toPreview = new Matrix();
        toPreview.setScale(listener.isMirror() ? -1 : 1, 1);
        toPreview.postRotate(displayOrientation);
        toPreview.postScale(view.getWidth() / 2000f, view.getHeight() / 2000f);
        toPreview.postTranslate(view.getWidth() / 2f, view.getHeight() / 2f);
        Matrix toCamera = new Matrix();
        toPreview.invert(toCamera);
        float[] point = {x, y};
        toCamera.mapPoints(point);
        int cx = Math.max(-1000 + AREA, Math.min(1000 - AREA, Math.round(point[0])));
        int cy = Math.max(-1000 + AREA, Math.min(1000 - AREA, Math.round(point[1])));
        return new Rect(cx - AREA, cy - AREA, cx + AREA, cy + AREA);
    }
}
