package com.ai.landmark;

/** Stand-in for the face-landmark SDK's geometry: the distance between two points. */
public class GeometryUtils {

    public static double distance(float x1, float y1, float x2, float y2) {
        return Math.hypot(x2 - x1, y2 - y1);
    }

    public static double computeDistance(float x1, float y1, float x2, float y2) {
        return distance(x1, y1, x2, y2);
    }
}
