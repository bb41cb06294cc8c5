package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.ai.landmark.FaceDetector;
import com.library.utils.ThreadUtils;

/**
 * Runs face detection on a picture, off the calling thread unless set otherwise, and calls the
 * callback once when the detector has finished or the timeout (in milliseconds from the start of
 * the detection) has passed, whichever comes first. The callers use other names for the same
 * steps: ImagePicker and FaceDetectEngine are this class.
 */
public class FaceTask {

    private static final FaceTask INSTANCE = new FaceTask();

    private long timeoutMs;
    private OnReadyCallback callback;
    private boolean async = true;
    private boolean running;
    private int run;

    protected FaceTask() {
    }

    public static FaceTask getInstance() {
        return INSTANCE;
    }

    public FaceTask setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
        return this;
    }

    public FaceTask setLimit(int timeoutMs) {
        return setTimeout(timeoutMs);
    }

    public FaceTask prepare(int timeoutMs) {
        return setTimeout(timeoutMs);
    }

    public FaceTask setCallback(OnReadyCallback callback) {
        this.callback = callback;
        return this;
    }

    /** The stand-in shows no loading view of its own. */
    public FaceTask setShowLoading(boolean showLoading) {
        return this;
    }

    /** The picture is detected as given, uncropped. */
    public FaceTask setCrop(boolean crop) {
        return this;
    }

    public FaceTask setAsync(boolean async) {
        this.async = async;
        return this;
    }

    public synchronized void start() {
        running = true;
    }

    public synchronized boolean isRunning() {
        return running;
    }

    /** Gets the detector ready for pictures of this size. */
    public void init(Context context, int mode, int width, int height) {
        FaceDetector.getInstance().reset();
    }

    public void open(Context context, int mode, int width, int height) {
        init(context, mode, width, height);
    }

    public void setImage(final Bitmap bitmap) {
        final int thisRun;
        synchronized (this) {
            thisRun = ++run;
        }
        Runnable detection = new Runnable() {
            @Override
            public void run() {
                FaceDetector.getInstance().detect(bitmap);
                finish(thisRun);
            }
        };
        if (!async) {
            detection.run();
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                ThreadUtils.execute(detection);
                try {
                    Thread.sleep(timeoutMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                finish(thisRun);
            }
        });
    }

    public void processBitmap(Bitmap bitmap) {
        setImage(bitmap);
    }

    public void detect(Bitmap bitmap) {
        setImage(bitmap);
    }

    /** Calls the callback for this run, once, unless a newer run or a release came since. */
    private void finish(int thisRun) {
        OnReadyCallback ready;
        synchronized (this) {
            if (thisRun != run || callback == null) {
                return;
            }
            ready = callback;
            run++;
        }
        ready.onReady();
    }

    /** Stops waiting for the picture in hand; may be called any number of times. */
    public synchronized void release() {
        running = false;
        run++;
    }

    public void stop() {
        release();
    }
}
