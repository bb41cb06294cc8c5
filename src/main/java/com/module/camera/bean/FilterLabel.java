/*
 * Pairs a display label with a camera mode; toString returns only the label.
 */
package com.module.camera.bean;

import com.module.camera.controller.CameraModes.CameraMode;

public class FilterLabel {
    public String label;
    public CameraMode mode;

    public FilterLabel(String label, CameraMode mode) {
        this.mode = mode;
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
