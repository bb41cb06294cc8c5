package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.library.gpuimage.util.OpenGLUtils;

import java.io.File;
import java.util.Locale;

/**
 * The frames of one sticker read from a folder (FOLDER/NAME/NAME_000.png, …), as FrameAnimator
 * reads a package's: each update moves to the frame that the time since the start calls for, and
 * puts it into the sticker's texture.
 */
public class StickerFilter {

    private final String folder;
    private final DynamicStickerData data;
    private long startTime = -1;
    private int currentFrame = -1;
    private int texture = -1;

    public StickerFilter(GpuFilterBase filter, String folder, DynamicStickerData data) {
        this.folder = folder;
        this.data = data;
    }

    public DynamicStickerData getData() {
        return data;
    }

    public int getMaxFaceCount() {
        return data.maxFaceCount;
    }

    public int getTextureId() {
        return texture;
    }

    public void update() {
        long now = System.currentTimeMillis();
        if (startTime == -1) {
            startTime = now;
        }
        int frame = data.frameDuration <= 0 ? 0 : (int) ((now - startTime) / data.frameDuration);
        if (frame >= data.totalFrames) {
            if (!data.looping) {
                return;
            }
            startTime = now;
            frame = 0;
        }
        if (frame == currentFrame) {
            return;
        }
        String name = String.format(Locale.US, "%s_%03d.png", data.folderName, frame);
        Bitmap bitmap = BitmapFactory.decodeFile(new File(new File(folder, data.folderName), name).getPath());
        if (bitmap != null) {
            texture = texture == -1 ? OpenGLUtils.createTexture(bitmap) : OpenGLUtils.createTexture(bitmap, texture);
            bitmap.recycle();
            currentFrame = frame;
        }
    }
}
