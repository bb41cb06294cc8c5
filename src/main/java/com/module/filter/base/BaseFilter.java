/*
 * Compiles and links a GLSL ES program from the filter's two shader sources when the filter is
 * initialised, keeps its handle, and deletes it on destroy. Subclasses draw with drawQuad, which
 * binds the program, feeds two-component positions and texture coordinates, puts the input texture
 * on unit 0 and draws a four-vertex triangle strip. createTarget and deleteTarget make and free an
 * offscreen texture with its framebuffer, for passes that draw into a texture rather than the
 * screen. As with any OpenGL ES call, these methods must run on the thread that holds the GL
 * context.
 */
package com.module.filter.base;

import android.content.Context;
import android.opengl.GLES20;

import com.library.gpuimage.GPUImageFilter;

import java.nio.FloatBuffer;

/**
 * A filter of the app's own shaders, which name their attributes aPosition and aTextureCoord and
 * their picture inputTexture. The renderer initialises it on its GL thread: programHandle is then
 * the linked program (0 until then, and here, where the renderer is a stand-in that draws nothing).
 */
public class BaseFilter extends GPUImageFilter {

    /**
     * 0 means there is no usable program: the filter is not yet initialised, has been destroyed,
     * or its shaders failed to compile or link.
     */
    protected int programHandle;

    public BaseFilter(Context context, String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        // Linking runs after the superclass's own init; a failed compile or link leaves
        // programHandle at 0 instead of throwing.
        programHandle = linkProgram(getVertexShader(), getFragmentShader());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because of the 0 check, destroying twice, or destroying a filter that never linked, does
        // nothing.
        if (programHandle != 0) {
            GLES20.glDeleteProgram(programHandle);
            programHandle = 0;
        }
    }

    /**
     * Returns the shader handle, or 0 after deleting the shader when GL_COMPILE_STATUS is false.
     */
    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** The linked program of the two shaders; 0 when one doesn't compile or they don't link. */
    private static int linkProgram(String vertexShader, String fragmentShader) {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        // If either shader fails to compile, the result is 0 and no program object is created.
        if (vertex == 0 || fragment == 0) {
            return 0;
        }
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // Deleting the shaders after linking only marks them; GL frees them once the program that
        // holds them is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    /** Draws the texture through the program onto the framebuffer that is bound. */
    protected void drawQuad(int texture, FloatBuffer vertices, FloatBuffer textureCoords) {
        GLES20.glUseProgram(programHandle);
        int position = GLES20.glGetAttribLocation(programHandle, "aPosition");
        int coordinate = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
        // Rewinding each buffer makes GL read from the first vertex even if the buffer's position
        // was moved earlier.
        vertices.position(0);
        // Each vertex has two tightly packed floats (stride 0), and four of them form the strip's
        // quad.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(position);
        textureCoords.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
        GLES20.glEnableVertexAttribArray(coordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // The sampler uniform is set to unit 0, the unit activated just above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programHandle, "inputTexture"), 0);
        // The GPUImageFilter hooks run just before and after the draw call, so a subclass can set
        // and clear its own state there.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        onDrawArraysAfter();
        // Disabling the attributes and unbinding the texture stops the next filter from inheriting
        // this draw's state.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    /** A texture of this size with a framebuffer drawing into it: {framebuffer, texture}. */
    protected static int[] createTarget(int width, int height) {
        int[] framebuffer = new int[1];
        int[] texture = new int[1];
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        // Passing null data allocates width × height RGBA storage without uploading anything; for
        // example, 1080 × 1920 takes 1080·1920·4 ≈ 8.3 MB.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // The texture becomes the framebuffer's colour attachment; afterwards both bindings are
        // reset to 0.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                texture[0], 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return new int[]{framebuffer[0], texture[0]};
    }

    /**
     * Expects the pair from createTarget, with the framebuffer at index 0 and the texture at index
     * 1; a null target is ignored.
     */
    protected static void deleteTarget(int[] target) {
        if (target != null) {
            GLES20.glDeleteFramebuffers(1, new int[]{target[0]}, 0);
            GLES20.glDeleteTextures(1, new int[]{target[1]}, 0);
        }
    }
}
