/*
 * Runs one download on a worker thread: it opens an HTTP connection, streams the body into a .part
 * file beside the target, then renames that file to the target name. Each state is set on the task
 * at once and also posted to the main thread, where tell turns it into a DownloadListener call;
 * for stopped, failed or completed, post then tells DLDownLoadManager that the task ended.
 * Listener adapts the manager's callbacks to the editor's four-method shape.
 */
package com.snail.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.DownloadTask;

/**
 * Downloads one file over HTTP into its folder, telling its listener on the main thread. The file
 * is written beside its place and moved there when complete; a cancel stops it between blocks.
 */
public class Downloader implements Runnable {

    /** The editor's listener shape: start, progress, complete, failed. */
    public abstract static class Listener implements DownloadListener {

        /**
         * Subclasses override only what they need; onConnecting and onStop keep DownloadListener's
         * defaults.
         */
        public void onTaskStart(DownloadTask task) {
        }

        public void onTaskProgress(DownloadTask task) {
        }

        public void onTaskComplete(DownloadTask task) {
        }

        public void onTaskFailed(DownloadTask task, int error, String msg) {
        }

        @Override
        public void onStart(DownloadTask task) {
            onTaskStart(task);
        }

        @Override
        public void onProgress(DownloadTask task, int progress) {
            // The percent is dropped here; run stores it on the task with setProgress before
            // posting it.
            onTaskProgress(task);
        }

        @Override
        public void onSuccess(DownloadTask task) {
            onTaskComplete(task);
        }

        @Override
        public void onError(DownloadTask task, int code, String message) {
            onTaskFailed(task, code, message);
        }
    }

    /**
     * Codes passed to onError: ERROR_HTTP for a status other than 200, ERROR_IO for stream, file
     * or rename failures.
     */
    public static final int ERROR_HTTP = 1;
    public static final int ERROR_IO = 2;

    /**
     * Applies both to connecting and to each read, 30 seconds apiece.
     */
    private static final int TIMEOUT_MS = 30000;

    private final DownloadTask task;
    private final DownloadListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    Downloader(DownloadTask task, DownloadListener listener) {
        this.task = task;
        this.listener = listener;
    }

    @Override
    public void run() {
        File target = new File(task.getDir(), task.getFileName());
        // Bytes go to the .part file first, so a half-written download never sits under the target
        // name.
        File part = new File(task.getDir(), task.getFileName() + ".part");
        HttpURLConnection connection = null;
        try {
            task.setState(DownloadTask.CONNECTING);
            post(DownloadTask.CONNECTING, 0, null);
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // Only 200 counts as success; any other status fails with ERROR_HTTP before anything
            // is written.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                fail(ERROR_HTTP, "HTTP " + status);
                return;
            }
            // -1 when the server sends no length; then progress stays at 0 until completion.
            long total = connection.getContentLengthLong();
            task.setState(DownloadTask.DOWNLOADING);
            post(DownloadTask.DOWNLOADING, 0, null);
            // If the folder can't be made, opening the output throws IOException and the download
            // fails with ERROR_IO.
            new File(task.getDir()).mkdirs();
            long done = 0;
            int reported = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Cancel is checked once per block, after it is read, so a cancelled download
                    // stops at the next block; the file is closed before being deleted, and
                    // finally still disconnects.
                    if (task.isCancelled()) {
                        out.close();
                        part.delete();
                        task.setState(DownloadTask.STOPPED);
                        post(DownloadTask.STOPPED, 0, null);
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Multiplying before dividing keeps small fractions from rounding to 0, and
                    // long arithmetic keeps done * 100 from overflowing: 512000 of 1024000 gives
                    // 50.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    // Posts only when the whole percent changes, so at most 100 progress posts per
                    // download rather than one per block.
                    if (percent != reported) {
                        reported = percent;
                        task.setProgress(percent);
                        post(-1, percent, null);
                    }
                }
            }
            // Removes any older file first, since renameTo may not replace an existing target.
            target.delete();
            if (!part.renameTo(target)) {
                fail(ERROR_IO, "can't move " + part);
                return;
            }
            task.setProgress(100);
            task.setState(DownloadTask.COMPLETED);
            post(DownloadTask.COMPLETED, 100, null);
        } catch (IOException e) {
            // The partial file is removed on any I/O error, timeouts included.
            part.delete();
            fail(ERROR_IO, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * FAILED is set on the task at once; the listener hears it later on the main thread.
     */
    private void fail(int code, String message) {
        task.setState(DownloadTask.FAILED);
        post(DownloadTask.FAILED, code, message);
    }

    /**
     * Tells the listener on the main thread; state -1 is progress. Once it has heard the end, the
     * download is no longer looked up by its key.
     */
    private void post(final int state, final int value, final String message) {
        // Each call queues its own message, so the listener hears states in the order run posted
        // them.
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    tell(state, value, message);
                }
                // The manager forgets the task only after the listener has been told, so a getTask
                // call inside the final callback still finds it.
                if (state == DownloadTask.STOPPED || state == DownloadTask.FAILED || state == DownloadTask.COMPLETED) {
                    DLDownLoadManager.getInstance().ended(task);
                }
            }
        });
    }

    /**
     * For FAILED, value carries the error code; any state not named here, such as the -1 of
     * progress, goes to onProgress.
     */
    private void tell(int state, int value, String message) {
        switch (state) {
            case DownloadTask.CONNECTING:
                listener.onConnecting(task);
                break;
            case DownloadTask.DOWNLOADING:
                listener.onStart(task);
                break;
            case DownloadTask.STOPPED:
                listener.onStop(task);
                break;
            case DownloadTask.FAILED:
                listener.onError(task, value, message);
                break;
            case DownloadTask.COMPLETED:
                listener.onSuccess(task);
                break;
            default:
                listener.onProgress(task, value);
                break;
        }
    }
}
