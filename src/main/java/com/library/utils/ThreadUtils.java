package com.library.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import unnamed.ThreadPoolWrapper;

/**
 * Runs work on a shared background pool or on the main thread. The callers use several names for
 * each side; they all do the same.
 */
public class ThreadUtils {

    private static final ThreadPoolWrapper POOL =
            ThreadPoolWrapper.create("background", 4, 4, 30, TimeUnit.SECONDS, false, null);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static void runInBackground(Runnable task) {
        POOL.execute(task);
    }

    public static void runOnBackground(Runnable task) {
        POOL.execute(task);
    }

    public static void runOnMainThread(Runnable task) {
        MAIN.post(task);
    }

    public static void runOnUiThread(Runnable task) {
        MAIN.post(task);
    }

    public static void runOnMain(Runnable task) {
        MAIN.post(task);
    }
}
