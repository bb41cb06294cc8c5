/*
 * Plays a numbered PNG frame sequence as one reused OpenGL texture, but only while face detection
 * is available. Each update call works out the frame index from the wall-clock time since playback
 * started. It loads that frame's bitmap from the filter's resource root and uploads it into the
 * current texture. The last valid texture id is kept, so a later frame can reuse it after a stop
 * or a failed load. The view that receives audio and playback events is held weakly, so every call
 * on it is guarded by a null check.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.ai.landmark.FaceDetector;
import com.library.gpuimage.util.OpenGLUtils;
import com.library.utils.BitmapUtils;

import java.lang.ref.WeakReference;

public class FrameAnimator {
    private PluginStickerFilter frameSource;
    /**
     * Held weakly so this animator does not keep the filter alive; get() can return null at any
     * call.
     */
    private final WeakReference<GpuFilter> viewRef;
    /**
     * -1 means no texture holds a current frame; getTexture returns this value unchanged.
     */
    private int currentTexture;
    private FrameConfig config;
    private int currentFrame = -1;
    /**
     * Last valid texture id, kept so a later frame can upload into it instead of creating a new
     * texture.
     */
    private int previousTexture;
    /**
     * -1 until the first update with detection available; it is reset to -1 when detection is
     * lost, so playback restarts from frame 0.
     */
    private long startTime = -1;

    public FrameAnimator(final GpuFilter gl, PluginStickerFilter frameSource, FrameConfig config) {
        this.frameSource = frameSource;
        this.viewRef = new WeakReference<>(gl);
        this.currentTexture = -1;
        this.previousTexture = -1;
        this.config = config;
        // 添加用于播放背景音乐
        if (!TextUtils.isEmpty(this.config.audioPath) && viewRef.get() != null) {
            viewRef.get().setAudioSource(Uri.parse(this.config.audioPath));
            viewRef.get().setAudioLooping(this.config.audioLooping);
        }
    }

    public void update() {
        if (!FaceDetector.getInstance().isAvailable()) {
            // 检测不可用时，重置起始时间
            startTime = -1;
            if (viewRef.get() != null) {
                viewRef.get().onFramesFinished();
            }
            return;
        }
        if (!TextUtils.isEmpty(this.config.audioPath) && this.config.triggerType == 0 && viewRef.get() != null) {
            viewRef.get().onAudioStart();
        }
        if (startTime == -1) {
            startTime = System.currentTimeMillis();
        }
        // 播放 到第几帧了
        int frameIndex = (int) ((System.currentTimeMillis() - startTime) / this.config.frameDuration);
        if (frameIndex >= this.config.totalFrames) {
            // 大于总帧数，若循环，则置0，否则置-1
            if (this.config.looping) {
                startTime = System.currentTimeMillis();
                frameIndex = 0; // 重置起始时间
            } else {
                // 保存当前纹理并停止播放; the clock stays, so it stays stopped until detection
                // is lost and found again.
                if (currentTexture != -1) {
                    previousTexture = currentTexture;
                }
                currentTexture = -1;
                currentFrame = -1;
                return;
            }
        }
        if (frameIndex < 0) {
            frameIndex = 0;
        }
        // The same frame is not reloaded; after a failed load currentFrame is -1, so that frame is
        // tried again on the next call.
        if (this.currentFrame == frameIndex) {
            // skip this frame
            return;
        }

        // Index 0 comes at the first frame and at each loop restart, so with looping audio the
        // view is told that a loop began.
        if (frameIndex == 0 && this.config.audioLooping && viewRef.get() != null) {
            viewRef.get().onLoopRestart();
        }

        // Example: folder "a" and index 7 give "a/a_007.png"; %03d pads to three digits, but
        // indices above 999 print in full.
        String imgName = String.format(this.config.folderName + "_%03d.png", frameIndex);
        Bitmap bitmap = BitmapUtils.loadBitmap(this.frameSource.getResourceRoot(), this.config.folderName + "/" + imgName);
        if (bitmap != null) {
            // Reuse the texture id left by a stop or a failed load, so the upload overwrites it
            // rather than allocating another.
            if (currentTexture == -1 && previousTexture != -1) {
                currentTexture = previousTexture;
            }
            if (currentTexture == -1) {
                currentTexture = OpenGLUtils.createTexture(bitmap);
            } else {
                currentTexture = OpenGLUtils.createTexture(bitmap, currentTexture);
            }
            previousTexture = currentTexture;
            currentFrame = frameIndex;
            // The bitmap is recycled right after upload and is not used again.
            bitmap.recycle();
        } else {
            if (currentTexture != -1) {
                previousTexture = currentTexture;
            }
            currentTexture = -1;
            currentFrame = -1;
        }
    }

    public int getTexture() {
        return currentTexture;
    }

    public int getMaxFaceCount() {
        return this.config == null ? 0 : this.config.maxFaceCount;
    }

    public FrameConfig getConfig() {
        return config;
    }
}
