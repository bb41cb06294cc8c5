package unnamed;

import com.snail.download.DownloadRequest;

/**
 * One download and how far it has come. Its task id is its request's key, its resource id the
 * address it comes from. A task the user cancelled should not be followed by the next ones.
 */
public class DownloadTask {

    public static final int WAITING = 0;
    public static final int CONNECTING = 1;
    public static final int DOWNLOADING = 2;
    public static final int COMPLETED = 3;
    public static final int FAILED = 4;
    public static final int STOPPED = 5;

    private String taskId;
    private String url;
    private String dir;
    private String fileName;
    private volatile int state = WAITING;
    private volatile int progress;
    private volatile boolean cancelled;

    public DownloadTask() {
    }

    public DownloadTask(DownloadRequest request) {
        taskId = request.getKey();
        url = request.getUrl();
        dir = request.getDir();
        fileName = request.getFileName();
    }

    public String getTaskId() {
        return taskId;
    }

    public String getResId() {
        return url;
    }

    public String getUrl() {
        return url;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean isDownloading() {
        return state == CONNECTING || state == DOWNLOADING;
    }

    public boolean isCompleted() {
        return state == COMPLETED;
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean shouldContinue() {
        return !cancelled;
    }
}
