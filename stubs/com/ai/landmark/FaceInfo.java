package com.ai.landmark;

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
}
