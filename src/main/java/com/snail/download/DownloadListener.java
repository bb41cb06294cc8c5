package com.snail.download;

import unnamed.DownloadTask;

/**
 * Hears a download: it starts, connects, makes progress (in percent), stops, fails or succeeds.
 * The download manager calls the first names; the download views answer the onDownload names,
 * which each of the first leads to unless overridden.
 */
public interface DownloadListener {

    default void onStart(DownloadTask task) {
        onDownloadStart(task);
    }

    default void onConnecting(DownloadTask task) {
        onDownloadWait(task);
    }

    default void onProgress(DownloadTask task, int progress) {
        onDownloadProgress(task, progress);
    }

    default void onStop(DownloadTask task) {
        onDownloadPause(task);
    }

    default void onError(DownloadTask task, int code, String message) {
        onDownloadError(task, code, message);
    }

    default void onSuccess(DownloadTask task) {
        onDownloadComplete(task);
    }

    default void onDownloadStart(DownloadTask task) {
    }

    default void onDownloadWait(DownloadTask task) {
    }

    default void onDownloadProgress(DownloadTask task, int percent) {
    }

    default void onDownloadPause(DownloadTask task) {
    }

    default void onDownloadError(DownloadTask task, int errorCode, String errMessage) {
    }

    default void onDownloadComplete(DownloadTask task) {
    }

    /** A listener that answers the manager's names itself. */
    abstract class Callback implements DownloadListener {
    }
}
