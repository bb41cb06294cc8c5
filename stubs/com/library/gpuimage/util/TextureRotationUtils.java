package com.library.gpuimage.util;

import com.library.gpuimage.Rotation;

/**
 * Stand-in for the renderer's vertex helpers: the corners of the screen square and of a texture,
 * as x, y pairs in the order bottom-left, bottom-right, top-left, top-right.
 */
public class TextureRotationUtils {

    public static final float[] CubeVertices = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /** A texture's corners in GL's texture space, whose y rises upward. */
    public static final float[] TEXTURE_VERTICES_OPENGL = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};
    /** A picture's corners, whose rows run downward. */
    public static final float[] TextureVertices = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    public static float[] flipHorizontal(float[] coordinates) {
        float[] flipped = coordinates.clone();
        for (int i = 0; i < flipped.length; i += 2) {
            flipped[i] = 1f - flipped[i];
        }
        return flipped;
    }

    /** The picture's corners turned by the rotation, then mirrored as asked. */
    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] turned = new float[8];
        double angle = Math.toRadians(rotation.degrees);
        for (int i = 0; i < 8; i += 2) {
            double x = TextureVertices[i] - 0.5;
            double y = TextureVertices[i + 1] - 0.5;
            turned[i] = (float) Math.round((x * Math.cos(angle) - y * Math.sin(angle) + 0.5) * 1e6) / 1e6f;
            turned[i + 1] = (float) Math.round((x * Math.sin(angle) + y * Math.cos(angle) + 0.5) * 1e6) / 1e6f;
        }
        if (flipHorizontal) {
            turned = flipHorizontal(turned);
        }
        if (flipVertical) {
            for (int i = 1; i < turned.length; i += 2) {
                turned[i] = 1f - turned[i];
            }
        }
        return turned;
    }
}
