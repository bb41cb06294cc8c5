package com.ai.landmark;

import android.graphics.Rect;

/**
 * Stand-in for the face-landmark SDK (a native library that can't be had here): a found face's
 * box, in the pixels of the picture it was found in.
 */
public class FaceResult {

    public Rect rect;
}
