package com.ai.landmark;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.library.gpuimage.util.OpenGLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the face-landmark SDK (a native library that can't be had here). It finds a face
 * from the picture's pixels: the largest connected region of skin-toned pixels, when it covers at
 * least MIN_AREA of the picture, is a face; its box is the face's rectangle, how fully the region
 * fills the box is the score, the pose is frontal and the landmarks are placed on a face template
 * inside the box. A picture with no such region has no face. A picture handed as a Bitmap is read
 * with its rows from the bottom, as the SDK reads frames, so an upright face in it has a roll of
 * pi; a camera frame is turned upright first, so its upright face has a roll of 0.
 */
public class FaceDetector {

    /** The smallest share of the picture that a skin region must cover to count as a face. */
    static final float MIN_AREA = 0.02f;
    /** The longest side of the grid that a picture is sampled to. */
    private static final int GRID = 96;

    private static final FaceDetector INSTANCE = new FaceDetector();

    private final List<FaceInfo> faces = new ArrayList<>();

    public static FaceDetector getInstance() {
        return INSTANCE;
    }

    /** Looks for the face in the picture; what it finds replaces what was found before. */
    public void detect(Bitmap bitmap) {
        find(bitmap, (float) Math.PI);
    }

    /**
     * Looks for the face in a camera preview frame (NV21), turned upright by rotation degrees and
     * mirrored for a front camera; an upright face in it has a roll of 0.
     */
    public void detectFrame(byte[] nv21, int width, int height, int rotation, boolean mirror) {
        Bitmap frame = OpenGLUtils.nv21ToBitmap(nv21, width, height);
        if (frame == null) {
            reset();
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        if (mirror) {
            matrix.postScale(-1, 1);
        }
        find(Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true), 0);
    }

    private synchronized void find(Bitmap bitmap, float roll) {
        faces.clear();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, (Math.max(width, height) + GRID - 1) / GRID);
        int cols = width / step;
        int rows = height / step;
        if (cols == 0 || rows == 0) {
            return;
        }
        boolean[] skin = new boolean[cols * rows];
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < cols; x++) {
                skin[y * cols + x] = isSkin(bitmap.getPixel(x * step, y * step));
            }
        }
        int[] best = largestRegion(skin, cols, rows);
        if (best == null || best[4] < MIN_AREA * cols * rows) {
            return;
        }
        Rect box = new Rect(best[0] * step, best[1] * step,
                Math.min(width, (best[2] + 1) * step), Math.min(height, (best[3] + 1) * step));
        FaceInfo face = new FaceInfo();
        face.rect = box;
        face.score = best[4] / (float) ((best[2] - best[0] + 1) * (best[3] - best[1] + 1));
        face.roll = roll;
        face.landmarks = landmarks(box, width, height);
        face.points = face.landmarks;
        faces.add(face);
    }

    /** A common rule for skin in RGB: reddish, not grey, not too dark. */
    static boolean isSkin(int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int max = Math.max(r, Math.max(g, b));
        int min = Math.min(r, Math.min(g, b));
        return r > 95 && g > 40 && b > 20 && max - min > 15 && Math.abs(r - g) > 15 && r > g && r > b;
    }

    /** The bounds (left, top, right, bottom) and size of the largest 4-connected region. */
    private static int[] largestRegion(boolean[] mask, int cols, int rows) {
        boolean[] seen = new boolean[mask.length];
        int[] queue = new int[mask.length];
        int[] best = null;
        for (int start = 0; start < mask.length; start++) {
            if (!mask[start] || seen[start]) {
                continue;
            }
            int[] region = {cols, rows, -1, -1, 0};
            int head = 0;
            int tail = 0;
            queue[tail++] = start;
            seen[start] = true;
            while (head < tail) {
                int cell = queue[head++];
                int x = cell % cols;
                int y = cell / cols;
                region[0] = Math.min(region[0], x);
                region[1] = Math.min(region[1], y);
                region[2] = Math.max(region[2], x);
                region[3] = Math.max(region[3], y);
                region[4]++;
                int[] next = {x > 0 ? cell - 1 : -1, x < cols - 1 ? cell + 1 : -1,
                        y > 0 ? cell - cols : -1, y < rows - 1 ? cell + cols : -1};
                for (int n : next) {
                    if (n >= 0 && mask[n] && !seen[n]) {
                        seen[n] = true;
                        queue[tail++] = n;
                    }
                }
            }
            if (best == null || region[4] > best[4]) {
                best = region;
            }
        }
        return best;
    }

    /**
     * 106 landmarks on a frontal face template in the box: 0-32 the jaw from the left temple
     * through the chin (16) to the right temple, 33-42 the brows, 43-51 the nose, 52-63 the
     * eyes, 64-83 the mouth and 84-105 the forehead line.
     */
    private static float[] landmarks(Rect box, int width, int height) {
        float[] uv = new float[212];
        int i = 0;
        for (int k = 0; k <= 32; k++) {
            double a = Math.PI * k / 32;
            i = put(uv, i, 0.5 - 0.5 * Math.cos(a), 0.45 + 0.55 * Math.sin(a));
        }
        for (int k = 0; k < 5; k++) {
            i = put(uv, i, 0.18 + 0.06 * k, 0.33);
        }
        for (int k = 0; k < 5; k++) {
            i = put(uv, i, 0.58 + 0.06 * k, 0.33);
        }
        for (int k = 0; k < 9; k++) {
            i = put(uv, i, 0.5 + (k < 4 ? 0 : 0.03 * (k - 6)), k < 4 ? 0.42 + 0.05 * k : 0.62);
        }
        for (int side = 0; side < 2; side++) {
            for (int k = 0; k < 6; k++) {
                double a = 2 * Math.PI * k / 6;
                i = put(uv, i, 0.32 + 0.36 * side + 0.07 * Math.cos(a), 0.42 + 0.03 * Math.sin(a));
            }
        }
        for (int k = 0; k < 20; k++) {
            double a = 2 * Math.PI * k / 20;
            i = put(uv, i, 0.5 + 0.15 * Math.cos(a), 0.78 + 0.05 * Math.sin(a));
        }
        for (int k = 0; k < 22; k++) {
            i = put(uv, i, 0.1 + 0.8 * k / 21, 0.1);
        }
        float[] points = new float[212];
        for (int p = 0; p < 212; p += 2) {
            points[p] = (box.left + uv[p] * box.width()) / width * 2 - 1;
            points[p + 1] = (box.top + uv[p + 1] * box.height()) / height * 2 - 1;
        }
        return points;
    }

    private static int put(float[] uv, int i, double u, double v) {
        uv[i] = (float) u;
        uv[i + 1] = (float) v;
        return i + 2;
    }

    public synchronized FaceInfo getFace(int index) {
        return index < faces.size() ? faces.get(index) : null;
    }

    public FaceInfo getFaceInfo(int index) {
        return getFace(index);
    }

    public synchronized int getFaceCount() {
        return faces.size();
    }

    public synchronized boolean isFaceDetected() {
        return !faces.isEmpty();
    }

    /** The stand-in needs no model to load, so it is always ready. */
    public boolean isReady() {
        return true;
    }

    public boolean isAvailable() {
        return true;
    }

    /** Forgets the faces found; may be called any number of times. */
    public synchronized void reset() {
        faces.clear();
    }

    public void release() {
        reset();
    }
}
