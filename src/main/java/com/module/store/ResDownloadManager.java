/*
 * Builds download requests for store resources, starts them through DLDownLoadManager with one
 * shared callback, and passes each callback event on to every registered listener. After a
 * download succeeds, the callback adds the file to LocalResManager, reports an analytics event and
 * posts a ResDownloadedEvent. startDownload fills a queue once with up to two default stickers
 * that are not yet on disk. It starts one of them, and each later success or error starts the next
 * while auto-download is on. prepare fills resTypes and eventKeys, keyed by URL, and the callbacks
 * read them back through task.getUrl().
 */
package com.module.store;

import android.text.TextUtils;

import com.library.utils.HashUtils;
import com.library.utils.LogUtils;
import com.library.utils.ThreadUtils;
import com.module.AppApplication;
import com.snail.download.DLDownLoadManager;
import com.snail.download.DownloadListener;
import com.snail.download.DownloadRequest;
import com.snail.utilsdk.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DownloadTask;
import unnamed.EventTracker;
import unnamed.ResDownloadedEvent;
import unnamed.StoreConfig;

/**
 * 资源下载
 */
public class ResDownloadManager {

    private static final String TAG = "ResDownloadManager";
    private static ResDownloadManager instance;
    private CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * A synchronized map, because onSuccess reads it on a background thread and removes entries on
     * the UI thread.
     */
    private Map<String, LocalResManager.ResType> resTypes = Collections.synchronizedMap(new HashMap<>());

    /**
     * Maps a URL to its analytics key. A null or empty key means no event is reported for that
     * URL, and an entry is removed only after its success event is reported.
     */
    private Map<String, String> eventKeys = new HashMap<>();

    /**
     * Set to true by the first startDownload call made while connected; nothing in this class sets
     * it back to false.
     */
    private boolean autoDownloadEnabled;
    /**
     * Stays null until startDownload runs while connected, and it is built only once, so the
     * default stickers are queued once per instance.
     */
    private LinkedList<DownloadRequest> downloadQueue;

    public static synchronized ResDownloadManager getInstance() {
        if (instance == null) {
            instance = new ResDownloadManager();
        }
        return instance;
    }

    public synchronized void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * 启动自动下载
     */
    public void startDownload() {
        // When offline, returns before enabling auto-download or building the queue, so the
        // success and error callbacks will not chain downloads unless an earlier call already
        // enabled them.
        if (!NetworkUtils.isConnected(AppApplication.getInstance())) {
            return;
        }
        autoDownloadEnabled = true;

        if (downloadQueue == null) {
            downloadQueue = new LinkedList<>();
            // 前两个默认表情若本地不存在则加入下载队列
            for (int i = 0; i < StoreConfig.DEFAULT_STICKERS.length && i < 2; i++) {
                String url = StoreConfig.DEFAULT_STICKERS[i];
                // Uses the same directory and hashed file name that prepare gives the request, so
                // this checks exactly where the download would be written.
                File dir = new File(getLocalPath(LocalResManager.ResType.STICKER, url));
                if (!dir.exists()) {
                    DownloadRequest task = prepare(LocalResManager.ResType.STICKER, url, null, null);
                    downloadQueue.add(task);
                }
            }
        }

        // Returns null once the queue is empty, so later calls do nothing. Example: stickers A and
        // B are missing; this call starts A, A's success starts B, and B's success polls null and
        // stops.
        DownloadRequest task = downloadQueue.pollFirst();
        if (task != null) {
            DLDownLoadManager.getInstance().download(task, downloadListener);
        }
    }

    /**
     * 开始下载
     */
    public DownloadRequest download(LocalResManager.ResType type, String resName, String eventKey, DownloadListener listener) {
        // The returned request carries the key toSafeName(resName), which is the value
        // cancelDownload takes.
        DownloadRequest request = prepare(type, resName, eventKey, listener);
        DLDownLoadManager.getInstance().download(request, downloadListener);
        return request;
    }

    /**
     * The request of a download, registered but not started: the default stickers wait in the
     * queue and start one after another.
     */
    private DownloadRequest prepare(LocalResManager.ResType type, String resName, String eventKey, DownloadListener listener) {
        // The file name is always the hash, while the key goes through toSafeName, which returns a
        // null or empty name unchanged.
        String safeName = HashUtils.hash(resName);
        DownloadRequest request = new DownloadRequest.Builder()
                .setKey(toSafeName(resName))
                .setUrl(resName)
                .setDir(getDirByType(type))
                .setFileName(safeName).build();
        // addListener skips null and duplicates; the listener is not removed here, so it also
        // receives events from later tasks.
        addListener(listener);
        // Keyed by URL because the callbacks identify tasks only through getUrl(); preparing the
        // same URL again overwrites its type and event key.
        resTypes.put(resName, type);
        eventKeys.put(resName, eventKey);
        return request;
    }

    /**
     * 取消下载
     */
    public void cancelDownload(String key) {
        DLDownLoadManager.getInstance().cancel(key);
    }

    public static String toSafeName(String resName) {
        if (TextUtils.isEmpty(resName)) {
            return resName;
        }
        return HashUtils.hash(resName);
    }

    /**
     * 获得本地路径
     */
    public static String getLocalPath(LocalResManager.ResType type, String resName) {
        if (TextUtils.isEmpty(resName)) {
            return resName;
        }
        // Example: a FILTER resource gives FILTER_DIR + "/" + hash(url). A type with no directory
        // gives a path starting with "null/".
        return getDirByType(type) + "/" + HashUtils.hash(resName);
    }


    private static String getDirByType(LocalResManager.ResType type) {
        if (type == LocalResManager.ResType.STICKER) {
            return StorePaths.STICKER_DIR;
        } else if (type == LocalResManager.ResType.FILTER) {
            return StorePaths.FILTER_DIR;
        } else if (type == LocalResManager.ResType.TEMPLATE) {
            return StorePaths.TEMPLATE_DIR;
        } else if (type == LocalResManager.ResType.DYNAMIC_STICKER) {
            return StorePaths.DYNAMIC_STICKER_DIR;
        }
        // Returned for any type other than the four listed; prepare then passes null to setDir.
        return null;
    }

    private DownloadListener.Callback downloadListener = new DownloadListener.Callback() {

        @Override
        public void onProgress(final DownloadTask task, final int progress) {
            LogUtils.d(TAG, "onProgress" + task.getUrl() + " --> " + progress);
            for (DownloadListener listener : listeners) {
                listener.onProgress(task, progress);
            }
        }

        @Override
        public void onError(final DownloadTask task, final int progress, final String message) {
            LogUtils.d(TAG, "onError" + (task == null ? "null" : task.getUrl()) + " --> " + message);
            for (DownloadListener listener : listeners) {
                listener.onError(task, progress, message);
            }
            // A failure is reported only for URLs that were prepared with a non-empty event key.
            if (task != null && !TextUtils.isEmpty(task.getUrl()) && !TextUtils.isEmpty(eventKeys.get(task.getUrl()))) {
                EventTracker.newEvent("shop_res_data_download_fail")
                        .param("eb_key1", eventKeys.get(task.getUrl()))
                        .param("eb_key2", message == null ? "unknown" : message)
                        .report();
            }
            // Keeps the queue moving after an error, so one failed default sticker does not stop
            // the rest.
            if (autoDownloadEnabled) {
                startDownload();
            }
        }

        @Override
        public void onConnecting(DownloadTask task) {
            LogUtils.d(TAG, "onConnecting" + task.getUrl());
            for (DownloadListener listener : listeners) {
                listener.onConnecting(task);
            }
        }

        @Override
        public void onStart(DownloadTask task) {
            LogUtils.d(TAG, "onStart" + task.getUrl());
            for (DownloadListener listener : listeners) {
                listener.onStart(task);
            }
        }

        @Override
        public void onStop(DownloadTask task) {
            LogUtils.d(TAG, "onStop" + task.getUrl());
            for (DownloadListener listener : listeners) {
                listener.onStop(task);
            }
            // A stop that should not continue empties the queue, so the next startDownload finds
            // nothing to start even though auto-download stays enabled.
            if (!task.shouldContinue()) {
                if (downloadQueue != null) {
                    downloadQueue.clear();
                }
            }

        }

        @Override
        public void onSuccess(final DownloadTask task) {
            LogUtils.d(TAG, "onSuccess" + task.getUrl());
            // addResource runs on a background thread; the listener calls, tracking and queue
            // continuation then go back to the UI thread.
            ThreadUtils.runOnBackground(new Runnable() {
                @Override
                public void run() {
                    // Null for a URL that prepare never registered, which makes localPath start
                    // with "null/".
                    final LocalResManager.ResType type = resTypes.get(task.getUrl());
                    String localPath = getLocalPath(type, task.getUrl());
                    boolean added = LocalResManager.getInstance().addResource(type, localPath);
                    // A file that LocalResManager does not accept is deleted, and the download ends
                    // as an error.
                    if (!added) {
                        // The result of delete is ignored. The onError call with progress 100 then
                        // notifies listeners, reports the failure and continues the queue, just
                        // like a network error.
                        new File(localPath).delete();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onError(task, 100, "invalid resource");
                            }
                        });
                        return;
                    }
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (DownloadListener listener : listeners) {
                                listener.onSuccess(task);
                            }
                            if (task != null && !TextUtils.isEmpty(task.getUrl()) && !TextUtils.isEmpty(eventKeys.get(task.getUrl()))){
                                EventTracker.newEvent("shop_res_download_success")
                                        .param("eb_key1",eventKeys.get(task.getUrl()))
                                        .report();
                                eventKeys.remove(task.getUrl());
                            }
                            if (autoDownloadEnabled) {
                                startDownload();
                            }
                            // Removed only after startDownload; the type for the event below was
                            // already captured above.
                            resTypes.remove(task.getUrl());

                            EventBus.getDefault().post(new ResDownloadedEvent(type));
                        }
                    });

                }
            });
        }
    };


}
