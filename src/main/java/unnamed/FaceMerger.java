/*
 * Runs a face merge in two stages: merge queues the loading notice, checks the network on the
 * calling thread, then builds and sends the request on a ThreadUtils worker. Every listener call,
 * from either stage, goes through post, which hands it to the main looper and checks the cancelled
 * flag and the listener only when it runs there. The cancelled flag is never reset, so once
 * cancel() is called this object stays silent for any later merge too.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.library.utils.ThreadUtils;
import com.module.AppApplication;
import com.snail.utilsdk.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import camera.photo.beauty.editor.R;

/**
 * The client of the face-merge service, whose address is the string resource face_merge_url. A
 * merge sends the photo as a JPEG body in a POST to {@code <address>merge} with the task id, key,
 * gender, ethnicity, face rectangle (left, top, right, bottom in the photo's pixels) and whether
 * it is an age change as query parameters; the answer is the changed photo as a JPEG (200), or a
 * refusal: 404 unknown key, 422 unusable photo, 429 request limit. The listener hears, on the main
 * thread, onLoadingStart, then onMergeSuccess or onMergeFail with one of the codes below, and
 * nothing after cancel().
 */
public class FaceMerger {

    /**
     * Codes passed to onMergeFail: 1 comes from the network check before any request, 2 from a 404
     * or an answer that is not a picture, 3 from 422, 5 from 429, and 4 from any other status or
     * an IOException.
     */
    public static final int ERROR_NO_NETWORK = 1;
    public static final int ERROR_MERGE_FAILED = 2;
    public static final int ERROR_UNUSABLE_PHOTO = 3;
    public static final int ERROR_SERVICE_FAILED = 4;
    public static final int ERROR_REQUEST_LIMIT = 5;

    public interface OnMergeListener {
        void onLoadingStart();

        /** time is how long the merge took, in seconds. */
        void onMergeSuccess(Bitmap bitmap, int time, String key);

        void onMergeFail(int code, String msg, String key);
    }

    /**
     * Connecting and each read wait up to this long separately, so a whole merge can take longer
     * than 30 s.
     */
    private static final int TIMEOUT_MS = 30000;

    private final String taskId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnMergeListener listener;
    /**
     * Set by cancel() on whatever thread calls it and read on the main thread in post, hence
     * volatile.
     */
    private volatile boolean cancelled;

    public FaceMerger(String taskId) {
        this.taskId = taskId;
    }

    public void setListener(OnMergeListener listener) {
        this.listener = listener;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * The parameter taskId, not the field, is what goes into the request. onLoadingStart is queued
     * before the network check; the main handler runs posts in order, so with no network the
     * listener still hears onLoadingStart and then onMergeFail(1).
     */
    public void merge(final String taskId, final String key, final String gender, final String ethnicity,
                      final Bitmap bitmap, final Rect faceRect, final boolean isAge) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadingStart();
            }
        });
        if (!NetworkUtils.isNetworkAvailable(AppApplication.getInstance())) {
            fail(ERROR_NO_NETWORK, "no network", key);
            return;
        }
        // The resource is joined to "merge" with no separator: an address ending in /api/ gives
        // /api/merge.
        final String address = AppApplication.getInstance().getString(R.string.face_merge_url);
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                    // The whole JPEG, at quality 90, is built in memory before the connection
                    // opens.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                    Uri uri = Uri.parse(address + "merge").buildUpon()
                            .appendQueryParameter("task", taskId)
                            .appendQueryParameter("key", key)
                            .appendQueryParameter("gender", gender)
                            .appendQueryParameter("ethnicity", ethnicity)
                            .appendQueryParameter("left", String.valueOf(faceRect.left))
                            .appendQueryParameter("top", String.valueOf(faceRect.top))
                            .appendQueryParameter("right", String.valueOf(faceRect.right))
                            .appendQueryParameter("bottom", String.valueOf(faceRect.bottom))
                            .appendQueryParameter("age", String.valueOf(isAge))
                            .build();
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "image/jpeg");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(jpeg.toByteArray());
                    }
                    // Any status other than 200, including other 2xx codes, is a failure mapped by
                    // codeOf.
                    int status = connection.getResponseCode();
                    if (status != HttpURLConnection.HTTP_OK) {
                        fail(codeOf(status), "HTTP " + status, key);
                        return;
                    }
                    final Bitmap result;
                    try (InputStream in = connection.getInputStream()) {
                        result = BitmapFactory.decodeStream(in);
                    }
                    // decodeStream gives null when the body is not a decodable image, such as an
                    // empty 200 answer.
                    if (result == null) {
                        fail(ERROR_MERGE_FAILED, "no picture in the answer", key);
                        return;
                    }
                    // Integer division truncates, so a merge that takes 2999 ms reports 2 seconds.
                    final int seconds = (int) ((System.currentTimeMillis() - start) / 1000);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMergeSuccess(result, seconds, key);
                        }
                    });
                } catch (IOException e) {
                    // Covers failures to connect, time-outs, and write or read errors. getMessage
                    // may be null; String.valueOf turns it into the text "null".
                    fail(ERROR_SERVICE_FAILED, String.valueOf(e.getMessage()), key);
                }
            }
        });
    }

    /** The error code for a refusal of the service. */
    static int codeOf(int status) {
        // 404 gives 2, 422 gives 3, 429 gives 5, and anything else, such as 500, gives 4.
        switch (status) {
            case HttpURLConnection.HTTP_NOT_FOUND:
                return ERROR_MERGE_FAILED;
            case 422:
                return ERROR_UNUSABLE_PHOTO;
            case 429:
                return ERROR_REQUEST_LIMIT;
            default:
                return ERROR_SERVICE_FAILED;
        }
    }

    private void fail(final int code, final String msg, final String key) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onMergeFail(code, msg, key);
            }
        });
    }

    private void post(final Runnable callback) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Checked when the call runs, not when it is posted. A cancel that lands after a
                // worker posts a result, but before the main thread runs it, still suppresses that
                // result.
                if (!cancelled && listener != null) {
                    callback.run();
                }
            }
        });
    }
}
