package com.library.gpuimage;

import android.hardware.Camera;

/** Stand-in for the renderer's camera hook. */
public class GPUImageRenderer {

    public interface OnPreviewCallback {
        void onPreviewFrame(byte[] data, Camera camera);
    }
}
