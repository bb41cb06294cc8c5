package com.ai.landmark;

import android.graphics.Rect;

/**
 * Stand-in for the face-landmark SDK: a found face with its confidence (0 to 1), its pose in
 * radians and its 106 landmarks as x, y pairs in -1..1 across the picture (points is the same
 * array under the name the sticker code uses).
 */
public class FaceInfo extends FaceResult {

    public float score;
    public float pitch;
    public float yaw;
    public float roll;
    public float[] landmarks;
    public float[] points;

    /** Maps a face to a frame of a given size. */
    public interface Transform {
        FaceInfo apply(int width, int height);
    }

    public FaceInfo copy() {
        FaceInfo copy = new FaceInfo();
        copy.rect = rect == null ? null : new Rect(rect);
        copy.score = score;
        copy.pitch = pitch;
        copy.yaw = yaw;
        copy.roll = roll;
        copy.landmarks = landmarks == null ? null : landmarks.clone();
        copy.points = copy.landmarks;
        return copy;
    }

    /**
     * The face for a frame of this size. The landmarks are already in -1..1 across the picture the
     * face was found in, which is the frame shown, so they stay; the face is returned as it is.
     */
    public FaceInfo transform(int width, int height) {
        return this;
    }

    public Transform getTransform() {
        return new Transform() {
            @Override
            public FaceInfo apply(int width, int height) {
                return copy().transform(width, height);
            }
        };
    }
}
