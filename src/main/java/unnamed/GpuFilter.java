package unnamed;

import android.content.Context;
import android.net.Uri;
import android.opengl.GLES20;

import com.module.filter.base.BaseFilter;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A sticker package's filter: it draws textures (the picture, then the stickers' frames) into its
 * own texture, then that texture onto the renderer's framebuffer, and plays the stickers' sound
 * while their frames run.
 */
public class GpuFilter extends BaseFilter {

    protected final List<FrameAnimator> animators = new ArrayList<>();
    protected final PluginStickerFilter plugin;
    protected int program;
    protected int imageWidth;
    protected int imageHeight;
    protected int frameWidth;
    protected int frameHeight;
    /** This filter's own texture, which drawTexture draws into. */
    protected final int[] outputTextures = new int[1];
    private int[] target;
    private final Context context;
    private AudioFocusMediaPlayer player;
    private Uri audioSource;
    private boolean audioLooping;

    public GpuFilter(Context context, PluginStickerFilter plugin, String vertexShader, String fragmentShader) {
        super(context, vertexShader, fragmentShader);
        this.context = context;
        this.plugin = plugin;
    }

    @Override
    public void onInit() {
        super.onInit();
        program = programHandle;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        imageWidth = frameWidth = width;
        imageHeight = frameHeight = height;
        deleteTarget(target);
        target = createTarget(width, height);
        outputTextures[0] = target[1];
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        deleteTarget(target);
        target = null;
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /** Draws the texture into this filter's own texture, over what is there; returns that texture. */
    public int drawTexture(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        drawQuad(textureId, vertexBuffer, textureBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return outputTextures[0];
    }

    /** Draws the texture onto the framebuffer that is bound. */
    public boolean renderFrame(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glViewport(0, 0, frameWidth, frameHeight);
        drawQuad(textureId, vertexBuffer, textureBuffer);
        return true;
    }

    /** The stickers' sound: a file of the package's folder, or any address the player opens. */
    public void setAudioSource(Uri source) {
        audioSource = source;
    }

    public void setAudioLooping(boolean looping) {
        audioLooping = looping;
    }

    /** The frames run: the sound plays, from the start the first time. */
    public void onAudioStart() {
        if (audioSource == null) {
            return;
        }
        try {
            if (player == null) {
                player = new AudioFocusMediaPlayer(context);
                player.setDataSource(context, audioSource);
                player.setLooping(audioLooping);
                player.prepare();
            }
            if (!player.isPlaying()) {
                player.start();
            }
        } catch (IOException | RuntimeException e) {
            player = null;
        }
    }

    /** The frames start over: so does the sound. */
    public void onLoopRestart() {
        if (player != null) {
            player.seekTo(0);
        }
    }

    /** No face to show the frames on: the sound stops. */
    public void onFramesFinished() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }
}
