package com.library.gpuimage.util;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for the renderer's GL helpers. Buffers are made for real; a texture, which only a GL
 * context could hold, is a number handed out here, as the renderer draws nothing.
 */
public class OpenGLUtils {

    private static int lastTexture;

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /** A new texture for the picture. */
    public static synchronized int createTexture(Bitmap bitmap) {
        return ++lastTexture;
    }

    /** The picture put into the texture given, which is kept. */
    public static int createTexture(Bitmap bitmap, int texture) {
        return texture;
    }

    /** A camera frame (NV21) as a picture; null when the data is shorter than the size. */
    public static Bitmap nv21ToBitmap(byte[] nv21, int width, int height) {
        if (nv21.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = (nv21[y * width + x] & 0xFF) - 16;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                int r = (298 * luma + 409 * v + 128) >> 8;
                int g = (298 * luma - 100 * u - 208 * v + 128) >> 8;
                int b = (298 * luma + 516 * u + 128) >> 8;
                argb[y * width + x] = 0xFF000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
