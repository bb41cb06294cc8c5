package com.snail.download;

import com.library.utils.ThreadUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.DownloadTask;

/**
 * The downloads of the app, each under its key: a request starts one, unless one of that key is
 * already on its way; a download can be cancelled and looked up by its key until it ends.
 */
public class DLDownLoadManager {

    private static final DLDownLoadManager INSTANCE = new DLDownLoadManager();

    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();

    public static DLDownLoadManager getInstance() {
        return INSTANCE;
    }

    public DownloadTask download(DownloadRequest request, DownloadListener listener) {
        DownloadTask running = tasks.get(request.getKey());
        if (running != null && (running.isDownloading() || running.getState() == DownloadTask.WAITING)) {
            return running;
        }
        DownloadTask task = new DownloadTask(request);
        tasks.put(request.getKey(), task);
        ThreadUtils.execute(new Downloader(task, listener));
        return task;
    }

    public void cancel(String key) {
        DownloadTask task = tasks.get(key);
        if (task != null) {
            task.cancel();
        }
    }

    public void cancelAll() {
        for (DownloadTask task : tasks.values()) {
            task.cancel();
        }
    }

    /** Ends the download's lookup, unless another of its key has started since. */
    void ended(DownloadTask task) {
        tasks.remove(task.getTaskId(), task);
    }

    /** The download of this key while it is on its way; null if none. */
    public DownloadTask getTask(String key) {
        return key == null ? null : tasks.get(key);
    }
}
