/*
 * Sends debug messages straight to Android's Log.d under the given tag.
 */
package com.library.utils;

import android.util.Log;

/** Debug logs. */
public class LogUtils {

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
