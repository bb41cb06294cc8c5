/*
 * Static logging helpers gated by enabled: logVerbose writes an Android verbose log entry, and
 * logException prints a non-null throwable's stack trace.
 */
package unnamed;

import android.util.Log;

public class OkLogger {
    private static String TAG = "OkGo";
    private static boolean enabled = true;

    public static void logVerbose(String tag, String message) {
        if(enabled) {
            Log.v(tag,message);
        }
    }

    public static void logException(Throwable exception) {
        if (enabled && exception != null) {
            exception.printStackTrace();
        }
    }
}
