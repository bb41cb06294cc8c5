package unnamed;

import android.content.Context;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * GpuFilter for stickers read from a folder (the camera's test stickers), under the names that
 * LandmarkStickerFilter uses: onDrawFrame draws into the filter's own texture (frameBufferTextures),
 * drawFrame onto the renderer's framebuffer; outputWidth and outputHeight are the frame's size.
 */
public class GpuFilterBase extends GpuFilter {

    protected final List<StickerFilter> stickerFilters = new ArrayList<>();
    protected final int[] frameBufferTextures = outputTextures;
    protected int outputWidth;
    protected int outputHeight;

    public GpuFilterBase(Context context, String folder, String vertexShader, String fragmentShader) {
        super(context, null, vertexShader, fragmentShader);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        outputWidth = width;
        outputHeight = height;
    }

    public int onDrawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return drawTexture(textureId, cubeBuffer, textureBuffer);
    }

    public boolean drawFrame(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        return renderFrame(textureId, cubeBuffer, textureBuffer);
    }
}
