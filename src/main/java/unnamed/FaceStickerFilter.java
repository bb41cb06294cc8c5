/*
 * Draws animated face stickers over a camera frame. The constructor creates one FrameAnimator for
 * each dynamic sticker in the plugin config. For each frame, renderFrame saves the bound
 * framebuffer, and applyFaceMasks draws the input texture. Then, for each face scoring above 0.5,
 * it advances each animator, builds the quad and MVP matrix from landmarks and head pose, and
 * draws the sticker with blending. Finally the saved framebuffer is bound again and the base pass
 * renders outputTextures[0]. onOutputSizeChanged must run before drawing so the projection, view
 * and aspect ratio exist. The shared mvpMatrix is written by updateVertexCoords and uploaded in
 * onDrawArraysPre.
 */
package unnamed;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.renderscript.Matrix4f;

import com.ai.landmark.FaceDetector;
import com.ai.landmark.FaceInfo;
import com.ai.landmark.GeometryUtils;
import com.library.gpuimage.Rotation;
import com.library.gpuimage.util.OpenGLUtils;
import com.library.gpuimage.util.TextureRotationUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class FaceStickerFilter extends GpuFilter {

    public FaceStickerFilter(final Context context, final PluginStickerFilter stickerFilter) {
        // The vertex shader multiplies positions by uMVPMatrix so that sticker quads can be placed
        // and rotated in 3D. The fragment shader samples the texture unchanged.
        super(context, stickerFilter,
                "uniform mat4 uMVPMatrix;" +
                        "attribute vec4 aPosition;" +
                        "attribute vec4 aTextureCoord;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = uMVPMatrix * aPosition;\n" +
                        "    textureCoordinate = aTextureCoord.xy;\n" +
                        "}",
                "precision mediump float;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform sampler2D inputTexture;\n" +
                        "\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n" +
                        "}");
        final FaceData config = stickerFilter.getConfig();
        // Without a config or sticker list no animators exist, and only the input texture is
        // drawn.
        if (config == null || config.stickers == null) {
            return;
        }
        // Only DynamicStickerData entries get an animator; other sticker types are skipped.
        for (int i = 0; i < config.stickers.size(); i ++) {
            if (config.stickers.get(i) instanceof DynamicStickerData) {
                animators.add(new FrameAnimator(this, stickerFilter, config.stickers.get(i)));
            }
        }
    }

    /**
     * mvpMatrix is rewritten for each sticker and read in onDrawArraysPre during the following
     * draw, so it must be set before each drawTexture call.
     */
    private Matrix4f mvpMatrix = new Matrix4f();
    private Matrix4f viewMatrix = new Matrix4f();
    private Matrix4f modelMatrix = new Matrix4f();
    private Matrix4f projectionMatrix = new Matrix4f();

    /**
     * Four x,y pairs in the order bottom-left, bottom-right, top-left, top-right around the quad's
     * center.
     */
    private float[] vertexCoords = new float[8];
    private float aspectRatio;

    private int mvpMatrixLocation;

    private FloatBuffer cubeVertexBuffer;
    private FloatBuffer textureBufferNormal;
    private FloatBuffer textureVerticesBuffer;
    private FloatBuffer textureBufferRotatedA;
    private FloatBuffer textureBufferRotatedB;
    private FloatBuffer textureBufferFlipped;

    /**
     * Releasing first means a repeated onInit replaces the buffers instead of keeping earlier
     * ones.
     */
    private void initBuffers() {
        releaseBuffers();
        cubeVertexBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.CubeVertices);
        textureBufferNormal = OpenGLUtils.createFloatBuffer(TextureRotationUtils.TEXTURE_VERTICES_OPENGL);
        // The OpenGL texture coordinates mirrored left to right, used when both camera mirroring
        // and the sticker's mirrorTexture are on.
        textureBufferFlipped = OpenGLUtils.createFloatBuffer(TextureRotationUtils.flipHorizontal(TextureRotationUtils.TEXTURE_VERTICES_OPENGL));
        textureVerticesBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.TextureVertices);
        textureBufferRotatedA = OpenGLUtils.createFloatBuffer(TextureRotationUtils.getRotation(Rotation.NORMAL, true, false));
        textureBufferRotatedB = OpenGLUtils.createFloatBuffer(TextureRotationUtils.getRotation(Rotation.NORMAL, true, false));
    }

    private void releaseBuffers() {
        if (cubeVertexBuffer != null) {
            cubeVertexBuffer.clear();
            cubeVertexBuffer = null;
        }
        if (textureBufferNormal != null) {
            textureBufferNormal.clear();
            textureBufferNormal = null;
        }
        if (textureVerticesBuffer != null) {
            textureVerticesBuffer.clear();
            textureVerticesBuffer = null;
        }
        if (textureBufferRotatedA != null) {
            textureBufferRotatedA.clear();
            textureBufferRotatedA = null;
        }
        if (textureBufferFlipped != null) {
            textureBufferFlipped.clear();
            textureBufferFlipped = null;
        }
        if (textureBufferRotatedB != null) {
            textureBufferRotatedB.clear();
            textureBufferRotatedB = null;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        initBuffers();
        // Returns -1 when the program has no such uniform, which onDrawArraysPre checks.
        mvpMatrixLocation = GLES30.glGetUniformLocation(program, "uMVPMatrix");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // 裁剪投影
        aspectRatio = (float) width / height;
        float near = 3;
        float far = 9;
        final float[] projection = new float[16];
        final float[] view = new float[16];
        Matrix.frustumM(projection, 0, -aspectRatio, aspectRatio, -1, 1, near, far);    // 创建一个4x4透视投影矩阵
        // The eye sits at z=6 looking at the origin with +y up, so the z=0 plane lies between near
        // 3 and far 9. At distance 6 the visible half-height is 1*6/3 = 2 units and the half-width
        // is 2*aspectRatio, which is the range updateVertexCoords maps pixels into.
        Matrix.setLookAtM(view, 0, 0, 0, 6, 0, 0, 0, 0, 1, 0); // 定义一个观察矩阵
        viewMatrix = new Matrix4f(view);
        projectionMatrix = new Matrix4f(projection);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseBuffers();
    }

    @Override
    public boolean renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // The framebuffer bound on entry is read back so that the final pass can render into it
        // whatever applyFaceMasks leaves bound.
        IntBuffer outputFramebuffer = IntBuffer.allocate(1);
        GLES30.glGetIntegerv(GLES30.GL_FRAMEBUFFER_BINDING, outputFramebuffer);
        int outputTextureId = applyFaceMasks(textureId, vertexBuffer, textureBuffer);

        // The identity matrix keeps the final full-frame pass from inheriting the last sticker's
        // transform.
        mvpMatrix.loadIdentity();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer.get(0));

        return super.renderFrame(outputTextureId, vertexBuffer, textureBuffer);
    }

    private int applyFaceMasks(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // The identity matrix makes the input texture fill the frame before stickers are blended
        // on top.
        mvpMatrix.loadIdentity();
        super.drawTexture(textureId, vertexBuffer, textureBuffer);

        if (animators.size() > 0 && FaceDetector.getInstance().isFaceDetected()) {
            // The number of faces drawn is capped by both the detected count and the first
            // animator's maximum face count.
            final int faceCount = Math.min(FaceDetector.getInstance().getFaceCount(), animators.get(0).getMaxFaceCount());
            for (int j = 0; j < faceCount; j++) {
                FaceInfo faceInfo = FaceDetector.getInstance().getFace(j);
                // Faces scoring 0.5 or lower are skipped.
                if (faceInfo.score > 0.5f) {
                    for (int i = 0; i < animators.size(); i ++) {
                        synchronized (this) {
                            DynamicStickerData dynamicStickerData = (DynamicStickerData) animators.get(i).getConfig();
                            animators.get(i).update();
                            // If the transformed face or its landmarks are null,
                            // updateVertexCoords returns early. The draw below then reuses the
                            // previous vertex buffer and matrix.
                            updateVertexCoords(dynamicStickerData, faceInfo.getTransform().apply(imageWidth, imageHeight));

                            // Texture coordinates depend on the camera mirror setting and the
                            // sticker's mirrorTexture flag, giving four combinations.
                            if (CameraSettings.getInstance().mirror) {
                                if (dynamicStickerData.mirrorTexture) {
                                    super.drawTexture(animators.get(i).getTexture(), cubeVertexBuffer, textureBufferFlipped);
                                } else {
                                    super.drawTexture(animators.get(i).getTexture(), cubeVertexBuffer, textureBufferNormal);
                                }
                            } else {
                                if (!dynamicStickerData.mirrorTexture) {
                                    super.drawTexture(animators.get(i).getTexture(), cubeVertexBuffer, textureBufferRotatedA);
                                } else {
                                    super.drawTexture(animators.get(i).getTexture(), cubeVertexBuffer, textureVerticesBuffer);
                                }
                            }
                        }
                    }
                }

            }
        }

        // Returns the base filter's first output texture, not the input id.
        return outputTextures[0];
    }

    @Override
    @Deprecated
    public int drawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // This override draws nothing and returns 0. Internal drawing calls super.drawTexture
        // directly.
        return 0;
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        // The matrix is uploaded only when the uniform exists.
        if (mvpMatrixLocation != -1) {
            GLES30.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix.getArray(), 0);
        }
        //启用混合
        GLES30.glEnable(GLES30.GL_BLEND);
        //选择加色  S + D
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // 颜色: S + D * (1 - S.alpha), 透明度: S + D
        GLES30.glBlendFuncSeparate(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA, GLES30.GL_ONE, GLES30.GL_ONE);
    }

    @Override
    public void onDrawArraysAfter() {
        // Blending is enabled only around each draw and switched off here.
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    /**
     * Landmarks are normalized to -1..1 and mapped to pixels by l*0.5+0.5 times the frame size.
     * For example, x = -0.2 on a 720-wide frame gives 0.4*720 = 288.
     */
    private void updateVertexCoords(DynamicStickerData dynamicStickerData, FaceInfo faceInfo) {
        if (faceInfo == null || faceInfo.landmarks == null) {
            return;
        }
        float x1 = (faceInfo.landmarks[dynamicStickerData.startIndex * 2] * 0.5f + 0.5f) * frameWidth;
        float y1 = (faceInfo.landmarks[dynamicStickerData.startIndex * 2 + 1] * 0.5f + 0.5f) * frameHeight;
        float x2 = (faceInfo.landmarks[dynamicStickerData.endIndex * 2] * 0.5f + 0.5f) * frameWidth;
        float y2 = (faceInfo.landmarks[dynamicStickerData.endIndex * 2 + 1] * 0.5f + 0.5f) * frameHeight;
        // Pixel distance between the sticker's start and end landmarks; this sets the sticker
        // width.
        float distance = (float) GeometryUtils.computeDistance(x1, y1, x2, y2);

        // The sticker width comes from the distance between the start and end landmarks, scaled by
        // baseScale.
        distance = distance * dynamicStickerData.baseScale;

        // 按贴纸宽高比换算的纵向距离
        float distanceY = dynamicStickerData.width * distance / dynamicStickerData.height;

        // Both offsets are divided by frameHeight so that x and y use the same GL unit. For
        // example, distance 200, offsetX 0.1 and frameHeight 1280 give 200*0.1/1280*2 = 0.03125.
        float offsetXBasePixels = distance * dynamicStickerData.offsetX / frameHeight * 2;
        float offsetYBasePixels = distanceY * dynamicStickerData.offsetY / frameHeight * 2;

        // basePixelsX is half the quad width. At z=0 the view spans 4 units over frameHeight
        // pixels, so with distance 200 and height 1280 this gives 0.3125. The full width of 0.625
        // units maps back to 200 pixels.
        float basePixelsX = distance / frameHeight * 2;
        // Half-height follows from half-width times width / height.
        float basePixelsY = basePixelsX * dynamicStickerData.width / dynamicStickerData.height;

        // The anchor is the mean of the centerIndexList landmarks in pixels; an empty list divides
        // 0 by 0 and yields NaN.
        float cx = 0.0f, cy = 0.0f;
        for (int i = 0; i < dynamicStickerData.centerIndexList.length; ++i) {
            cx += (faceInfo.landmarks[dynamicStickerData.centerIndexList[i] * 2] * 0.5f + 0.5f) * frameWidth;
            cy += (faceInfo.landmarks[dynamicStickerData.centerIndexList[i] * 2 + 1] * 0.5f + 0.5f) * frameHeight;
        }
        cx /= dynamicStickerData.centerIndexList.length;
        cy /= dynamicStickerData.centerIndexList.length;


        // For a 1080x1920 frame with aspect 0.5625, cx = 540 gives 540/1920*2 = 0.5625, and
        // (0.5625-0.5625)*2 = 0, the horizontal center. This holds when the frame and output share
        // an aspect ratio.
        float tx = cx / frameHeight * 2;
        float ty = cy / frameHeight * 2;

        tx = (tx - aspectRatio) * 2; // 屏幕坐标系与GL坐标系对齐
        ty = (ty - 1) * 2;  // 屏幕坐标系与GL坐标系对齐

        // The offsets are applied with the opposite sign when the camera is not mirrored.
        if (!CameraSettings.getInstance().mirror) {
            offsetXBasePixels = -offsetXBasePixels;
            offsetYBasePixels = -offsetYBasePixels;
        }

        // The quad is centered on the origin plus the offsets; positioning is left to the model
        // matrix.
        vertexCoords[0] = -basePixelsX + offsetXBasePixels;
        vertexCoords[1] = -basePixelsY + offsetYBasePixels;
        vertexCoords[2] = basePixelsX + offsetXBasePixels;
        vertexCoords[3] = vertexCoords[1];
        vertexCoords[4] = vertexCoords[0];
        vertexCoords[5] = basePixelsY + offsetYBasePixels;
        vertexCoords[6] = vertexCoords[2];
        vertexCoords[7] = vertexCoords[5];

        // The one shared vertex buffer is overwritten in place, and each sticker is drawn right
        // after its update.
        cubeVertexBuffer.clear();
        cubeVertexBuffer.position(0);
        cubeVertexBuffer.put(vertexCoords);

        // Matrix4f post-multiplies, so vertices are rotated about the quad's own center first and
        // then translated to the landmark anchor.
        modelMatrix.loadIdentity();
        modelMatrix.translate(tx, ty, 0);

        // Converts radians to degrees. Yaw is clamped to ±50 and pitch to ±30, while roll is left
        // unclamped; for example, yaw of 1.0 rad is 57.3° and becomes 50.
        float pitchAngle = (float)(faceInfo.pitch * 180 / Math.PI);
        float yawAngle = (float)(faceInfo.yaw * 180 / Math.PI);
        float rollAngle = (float)(faceInfo.roll * 180 / Math.PI);

        yawAngle = Math.abs(yawAngle) > 50 ? yawAngle / Math.abs(yawAngle) * 50 : yawAngle;
        pitchAngle = Math.abs(pitchAngle) > 30 ? pitchAngle / Math.abs(pitchAngle) * 30 : pitchAngle;

        // Through post-multiplication, vertices get pitch about x first, then yaw about y, then
        // roll about z.
        modelMatrix.rotate(rollAngle, 0, 0, 1);
        modelMatrix.rotate(yawAngle, 0, 1, 0);
        modelMatrix.rotate(pitchAngle, 1, 0, 0);

        // Builds projection × view × model, so the model transform is applied to vertices first.
        mvpMatrix.loadIdentity();
        mvpMatrix.multiply(projectionMatrix);
        mvpMatrix.multiply(viewMatrix);
        mvpMatrix.multiply(modelMatrix);
    }
}
