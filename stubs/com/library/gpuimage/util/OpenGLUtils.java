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
}
