/*
 * Draws face-tracked stickers over a camera frame with OpenGL. The constructor reads config.json
 * from the filterName directory and creates a StickerFilter for each DynamicStickerData entry.
 * onInit builds the quad and texture-coordinate buffers and looks up uMVPMatrix, and
 * onOutputSizeChanged builds the projection and view matrices from the aspect ratio, so both must
 * run before drawFrame. drawFrame draws the input texture, then, for each face scoring above 0.5
 * and each sticker, places the quad and MVP matrix from the landmarks and head pose and draws the
 * sticker with blending. It then restores the earlier framebuffer and passes
 * frameBufferTextures[0] to the base drawFrame.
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import org.json.JSONException;

public class LandmarkStickerFilter extends GpuFilterBase {
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;attribute vec4 aPosition;attribute vec4 aTextureCoord;\nvarying vec2 textureCoordinate;\nvoid main() {\n    gl_Position = uMVPMatrix * aPosition;\n    textureCoordinate = aTextureCoord.xy;\n}";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\nvarying vec2 textureCoordinate;\nuniform sampler2D inputTexture;\n\nvoid main() {\n    gl_FragColor = texture2D(inputTexture, textureCoordinate);\n}";

    /**
     * Output width divided by height, for example 720x1280 gives 0.5625; it is the frustum
     * half-width and recentres sticker x positions.
     */
    private float aspectRatio;

    /**
     * drawStickers picks one of four texture buffers by the mirror flags; normal and rotated are
     * built from identical coordinates.
     */
    private FloatBuffer normalTextureBuffer;
    private FloatBuffer cubeVertexBuffer;
    private FloatBuffer openGlTextureBuffer;
    private FloatBuffer flippedTextureBuffer;
    private FloatBuffer defaultTextureBuffer;
    private FloatBuffer rotatedTextureBuffer;
    private int mvpMatrixLocation;

    /**
     * Reset to identity for the input-texture pass and rebuilt per sticker by updateStickerMatrix;
     * onDrawArraysPre uploads it before each draw.
     */
    private Matrix4f mvpMatrix = new Matrix4f();
    private Matrix4f viewMatrix = new Matrix4f();
    private Matrix4f modelMatrix = new Matrix4f();
    private Matrix4f projectionMatrix = new Matrix4f();

    /**
     * Four x,y quad corners in the order (-x,-y), (x,-y), (-x,y), (x,y), copied into
     * cubeVertexBuffer for each sticker.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private float[] vertexCoords = new float[8];

    /**
     * Stays null when config.json fails to load, leaving no stickers, so only the input texture is
     * drawn.
     */
    private FaceData config;

    public LandmarkStickerFilter(Context context, String filterName) {
        super(context, filterName, VERTEX_SHADER, FRAGMENT_SHADER);
        // Any read or parse failure is printed and swallowed, so construction still succeeds.
        try {
            config = loadConfig(filterName);
        }catch (Exception e){
            e.printStackTrace();
        }

        if(config != null && config.stickers != null) {
            for (int i = 0; i < config.stickers.size(); i++) {
                if (config.stickers.get(i) instanceof DynamicStickerData) {
                    // Only DynamicStickerData entries get a StickerFilter; other sticker types are
                    // skipped.
                    stickerFilters.add(new StickerFilter(LandmarkStickerFilter.this,filterName, config.stickers.get(i)));
                }
            }
        }
    }

    public FaceData getConfig() {
        return config;
    }

    private static FaceData loadConfig(String path) throws IOException, JSONException {
        // filterName is treated as a directory that holds config.json.
        File config = new File(path + "/config.json");
        return PluginStickerFilter.parseConfig(new FileInputStream(config));
    }

    private void initBuffers() {
        // Releasing first lets a repeated onInit replace the old buffers.
        releaseBuffers();
        cubeVertexBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.CubeVertices);
        openGlTextureBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.TEXTURE_VERTICES_OPENGL);
        flippedTextureBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.flipHorizontal(TextureRotationUtils.TEXTURE_VERTICES_OPENGL));
        defaultTextureBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.TextureVertices);
        normalTextureBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.getRotation(Rotation.NORMAL, true, false));
        rotatedTextureBuffer = OpenGLUtils.createFloatBuffer(TextureRotationUtils.getRotation(Rotation.NORMAL, true, false));
    }

    @SuppressWarnings("UnusedAssignment")
    private void releaseBuffers() {
        if(cubeVertexBuffer != null){
            ((Buffer)cubeVertexBuffer).clear();
            cubeVertexBuffer = null;
        }
        if(openGlTextureBuffer != null){
            ((Buffer)openGlTextureBuffer).clear();
            openGlTextureBuffer = null;
        }
        if(defaultTextureBuffer != null){
            ((Buffer)defaultTextureBuffer).clear();
            defaultTextureBuffer = null;
        }
        if(normalTextureBuffer != null){
            ((Buffer)normalTextureBuffer).clear();
            normalTextureBuffer = null;
        }
        if(flippedTextureBuffer != null){
            ((Buffer)flippedTextureBuffer).clear();
            flippedTextureBuffer = null;
        }
        if(rotatedTextureBuffer != null){
            ((Buffer)rotatedTextureBuffer).clear();
            rotatedTextureBuffer = null;
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        initBuffers();
        // The location is -1 when the shader lacks the uniform, and onDrawArraysPre then skips the
        // upload.
        mvpMatrixLocation = GLES30.glGetUniformLocation(program, "uMVPMatrix");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        aspectRatio = (float)width / (float)height;

        float[] projectionMatrixMem = new float[16];
        float[] viewMatrixMem = new float[16];
        // The frustum spans ±aspectRatio by ±1 with near 3 and far 9, and the eye sits at z=6
        // looking at the origin. At z=0 the visible half-height is therefore 1*6/3 = 2 and the
        // half-width is 2*aspectRatio, which the sticker coordinates are scaled to match.
        Matrix.frustumM(projectionMatrixMem, 0, -aspectRatio, aspectRatio, -1, 1, 3f, 9);
        Matrix.setLookAtM(viewMatrixMem, 0, 0, 0, 6, 0f, 0f, 0f, 0f, 1f, 0.0f);

        viewMatrix = new Matrix4f(viewMatrixMem);
        projectionMatrix = new Matrix4f(projectionMatrixMem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseBuffers();
    }

    @Override
    public boolean drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Remember the currently bound framebuffer so it can be restored after drawing the stickers
        IntBuffer buf = IntBuffer.allocate(1);
        GLES30.glGetIntegerv(GLES30.GL_FRAMEBUFFER_BINDING, buf);
        int defaultFramebuffer = buf.get(0);

        int drawTextureId = drawStickers(textureId,cubeBuffer,textureBuffer);
        // The identity matrix makes the final base-class pass draw full screen with no projection.
        mvpMatrix.loadIdentity();

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, defaultFramebuffer);

        return super.drawFrame(drawTextureId, cubeBuffer, textureBuffer);
    }

    private int drawStickers(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer){
        mvpMatrix.loadIdentity();
        // The input texture is drawn first with the identity MVP, so stickers are blended over it.
        super.onDrawFrame(textureId, cubeBuffer, textureBuffer);
        if(stickerFilters.size() >0 && FaceDetector.getInstance().isReady()){
            int i,j;
            // The face count is also capped by the first sticker's maximum face count.
            int faceCount = Math.min(FaceDetector.getInstance().getFaceCount(), stickerFilters.get(0).getMaxFaceCount());

            for(i = 0 ; i < faceCount ; i++){
                FaceInfo info = FaceDetector.getInstance().getFace(i);
                // Faces scoring 0.5 or less are skipped for every sticker.
                if(info.score > 0.5f){
                    for(j = 0 ; j < stickerFilters.size() ; j++){
                        // The sticker update, matrix setup and draw run as one step under this
                        // filter's lock.
                        synchronized (this) {
                            DynamicStickerData data = stickerFilters.get(j).getData();
                            stickerFilters.get(j).update();
                            updateStickerMatrix(data, info.copy().transform(frameWidth,frameHeight));

                            // There are four texture-coordinate sets, one for each combination of
                            // camera mirroring and the sticker's own mirrorTexture flag.
                            if(CameraSettings.getInstance().mirror) {
                                if(data.mirrorTexture) {
                                    super.onDrawFrame(stickerFilters.get(j).getTextureId(), cubeVertexBuffer, flippedTextureBuffer);
                                }else{
                                    super.onDrawFrame(stickerFilters.get(j).getTextureId(), cubeVertexBuffer, openGlTextureBuffer);
                                }
                            }else{
                                if(!data.mirrorTexture) {
                                    super.onDrawFrame(stickerFilters.get(j).getTextureId(), cubeVertexBuffer, normalTextureBuffer);
                                }else{
                                    super.onDrawFrame(stickerFilters.get(j).getTextureId(), cubeVertexBuffer, defaultTextureBuffer);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The framebuffer texture is returned even when no sticker was drawn.
        return frameBufferTextures[0];
    }

    @Override
    @Deprecated
    public int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Returns 0 and draws nothing; drawFrame is the drawing entry point.
        return 0;
    }

    @Override
    public void onDrawArraysPre() {
        super.onDrawArraysPre();
        if (mvpMatrixLocation != -1) {
            // Uploads whatever mvpMatrix holds at that moment, which is the matrix
            // updateStickerMatrix set just before the draw.
            GLES30.glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix.getArray(), 0);
        }
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendEquation(GLES30.GL_FUNC_ADD);
        // Colour becomes source plus destination times (1 - source alpha), and alpha becomes the
        // sum of source and destination alpha.
        GLES30.glBlendFuncSeparate(GLES30.GL_ONE, GLES30.GL_ONE_MINUS_SRC_ALPHA,GLES30.GL_ONE,GLES30.GL_ONE);
    }

    @Override
    public void onDrawArraysAfter() {
        // Blending is switched off after each draw so later draws are not blended.
        GLES30.glDisable(GLES30.GL_BLEND);
    }

    // Places the sticker quad on the face landmarks and builds the MVP matrix from the head pose
    private void updateStickerMatrix(DynamicStickerData data, FaceInfo info){
        // On a missing face or missing points, the sticker is drawn with the quad and matrix left
        // from the previous call.
        if(info == null || info.points == null) return;

        float offset = 0,offset2 = 0;
        // Landmarks lie in [-1,1]; *0.5+0.5 maps them to [0,1], then to pixels. For example, x
        // values -0.2 and 0.2 on a 720-wide output give 288 and 432, a distance of 144, or 288
        // with baseScale 2.
        float d = (float)GeometryUtils.distance((info.points[data.startIndex*2]* 0.5f + 0.5f) * outputWidth,(info.points[data.startIndex*2+1]* 0.5f + 0.5f) * outputHeight,
                (info.points[data.endIndex*2]* 0.5f + 0.5f) * outputWidth,(info.points[data.endIndex*2+1]* 0.5f + 0.5f) * outputHeight) * data.baseScale;

        // Scales by the sticker's width/height ratio, so the two extents keep the image's
        // proportions.
        float width = d * (float)data.width/(float)data.height;
        // Pixels are converted to units where the output height spans 2, for example 288/1280*2 =
        // 0.45. offset (from d) becomes the horizontal half-extent and offset2 (from width) the
        // vertical one.
        d /= outputHeight;
        d *= 2;
        offset = d;
        width /= outputHeight;
        width *= 2;
        offset2 = width;

        float centerX = 0,centerY = 0;
        // The centre is the mean pixel position of the centerIndexList landmarks; an empty list
        // divides 0 by 0 and gives NaN.
        for(int i = 0 ; i < data.centerIndexList.length ; i++) {
            centerX += (info.points[data.centerIndexList[i] * 2] * 0.5f + 0.5f)*outputWidth;
            centerY += (info.points[data.centerIndexList[i] * 2 + 1] * 0.5f + 0.5f)*outputHeight;
        }
        centerX /= data.centerIndexList.length;
        centerY /= data.centerIndexList.length;

        // Dividing by the height and doubling maps y into [0,2] and x into [0,2*aspectRatio].
        // Subtracting aspectRatio and 1 centres the range on zero, and doubling matches the
        // visible half-extents at z=0. For example, pixel (360,640) on 720x1280 maps to (1.125,1),
        // then to (0,0).
        centerX /= outputHeight;
        centerX *= 2;
        centerY /= outputHeight;
        centerY *= 2;

        centerX -= aspectRatio;
        centerY -= 1;
        centerX *= 2;
        centerY *= 2;

        // The x offset scales with offset and the y offset with offset2; both flip sign when the
        // camera is not mirrored.
        float offsetX = data.offsetX * d,offsetY = data.offsetY * offset2;
        if(!CameraSettings.getInstance().mirror){
            offsetX*=-1;
            offsetY*=-1;
        }
        vertexCoords[0] = -offset + offsetX;
        vertexCoords[1] = -offset2 + offsetY;
        vertexCoords[2] = offset + offsetX;
        vertexCoords[3] = -offset2 + offsetY;
        vertexCoords[4] = -offset + offsetX;
        vertexCoords[5] = offset2 + offsetY;
        vertexCoords[6] = offset + offsetX;
        vertexCoords[7] = offset2 + offsetY;

        ((Buffer)cubeVertexBuffer).clear();
        ((Buffer)cubeVertexBuffer).position(0);
        cubeVertexBuffer.put(vertexCoords);

        modelMatrix.loadIdentity();
        modelMatrix.translate(centerX,centerY,0);
        // Angles are converted from radians to degrees for rotate. Pitch is clamped to ±50 and yaw
        // to ±30, while roll is not clamped: pitch 70 becomes 50 and yaw -45 becomes -30.
        float pitch = (float)(info.pitch * 180 / Math.PI);
        float yaw = (float)(info.yaw * 180 / Math.PI);
        float roll = (float)(info.roll * 180 / Math.PI);
        float pitchLimit = 50,yawLimit = 30;

        if(Math.abs(pitch) > pitchLimit){
            pitch = pitch/Math.abs(pitch) * pitchLimit;
        }
        if(Math.abs(yaw) > yawLimit){
            yaw = yaw/Math.abs(yaw) * yawLimit;
        }
        // Roll rotates about z, pitch about y and yaw about x, applied after the translation to
        // the face centre.
        modelMatrix.rotate(roll,0,0,1);
        modelMatrix.rotate(pitch,0,1,0);
        modelMatrix.rotate(yaw,1,0,0);

        // The MVP matrix is composed in the order projection, view, model.
        mvpMatrix.loadIdentity();
        mvpMatrix.multiply(projectionMatrix);
        mvpMatrix.multiply(viewMatrix);
        mvpMatrix.multiply(modelMatrix);
    }
}
