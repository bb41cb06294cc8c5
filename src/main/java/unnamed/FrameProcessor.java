package unnamed;

import android.content.Context;

import com.ai.landmark.FaceDetector;
import com.ai.landmark.FaceInfo;

/**
 * Hands the camera's preview frames to the face detector, one at a time (frames that come while
 * one is being read are dropped), turned as the preview is shown. A face narrower than the minimum
 * size, in screen pixels, is not counted.
 */
public class FrameProcessor {

    private static final FrameProcessor INSTANCE = new FrameProcessor();

    private int minSize;
    private boolean enabled;
    private boolean started;
    private boolean mirror;
    private int rotation;
    private float frameToScreen = 1f;
    private boolean busy;

    public static FrameProcessor getInstance() {
        return INSTANCE;
    }

    public FrameProcessor setMinSize(int minSize) {
        this.minSize = minSize;
        return this;
    }

    /** The screen whose frames these are; the processor makes no reports of its own. */
    public FrameProcessor setPageNameProvider(PageNameProvider provider) {
        return this;
    }

    public FrameProcessor setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * True when the frames are as the screen shows them; false for a front camera's, which are
     * mirrored first.
     */
    public FrameProcessor setMirror(boolean mirror) {
        this.mirror = mirror;
        return this;
    }

    /** The frames' turn to upright and their size, against the screen's width. */
    public synchronized void setPreviewInfo(Context context, int rotation, int width, int height) {
        this.rotation = rotation;
        int uprightWidth = rotation % 180 == 0 ? width : height;
        frameToScreen = context.getResources().getDisplayMetrics().widthPixels / (float) uprightWidth;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
    }

    public void onPreviewFrame(byte[] data, int width, int height) {
        int turn;
        boolean mirrored;
        float scale;
        synchronized (this) {
            if (!started || !enabled || busy || width == 0 || height == 0) {
                return;
            }
            busy = true;
            turn = rotation;
            mirrored = !mirror;
            scale = frameToScreen;
        }
        try {
            FaceDetector detector = FaceDetector.getInstance();
            detector.detectFrame(data, width, height, turn, mirrored);
            FaceInfo face = detector.getFace(0);
            if (face != null && face.rect.width() * scale < minSize) {
                detector.reset();
            }
        } finally {
            synchronized (this) {
                busy = false;
            }
        }
    }
}
