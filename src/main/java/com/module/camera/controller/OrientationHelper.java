package com.module.camera.controller;

import android.content.Context;
import android.view.OrientationEventListener;

/**
 * Tells the listener how the phone is turned, in degrees, as it turns. Only the newest helper
 * listens: each new one stops the one before.
 */
public class OrientationHelper {

    public interface Listener {
        void setDisplayRotation(int rotation);
    }

    private static OrientationEventListener current;

    private final Context context;

    public OrientationHelper(Context context, CameraModes camera) {
        this.context = context;
    }

    public void setListener(final Listener listener) {
        if (current != null) {
            current.disable();
        }
        current = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    listener.setDisplayRotation(orientation);
                }
            }
        };
        current.enable();
    }
}
