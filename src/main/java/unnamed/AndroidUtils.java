/*
 * Holds two static Android helpers: one takes a screen-dim wake lock once and keeps it in a shared
 * static field, the other reads a raw resource fully into a byte array.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.PowerManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroidUtils {


    /**
     * Shared by all callers; it stays null until the first acquireWakeLock call and is not
     * released by this class, so later calls find it set and do nothing.
     */
    public static PowerManager.WakeLock wakeLock;

    //获取并持有Wake Lock(仅首次调用时获取)
    @SuppressLint("InvalidWakeLockTag")
    public static void acquireWakeLock(Context ctx) {
        if (wakeLock == null) {
            // The application context supplies the power service, so the lock is not tied to the
            // lifetime of the passed context.
            wakeLock = ((PowerManager) ctx.getApplicationContext().getSystemService(
                    Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
            wakeLock.acquire();
        }

    }


    /**
     * 读取raw资源
     */
    public static byte[] readRawResource(Context context, int rawResId) {
        final byte[] buffer = new byte[1024];
        final InputStream in;
        final ByteArrayOutputStream bout = new ByteArrayOutputStream();
        in = context.getResources().openRawResource(rawResId);
        try {
            int count;
            // Copies in 1024-byte chunks until read returns -1 at end of stream; a read error
            // returns null instead of a partial array, while an error on closing is only printed.
            while ((count = in.read(buffer)) != -1) {
                bout.write(buffer, 0, count);
            }
            bout.close();
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bout.toByteArray();
    }


}
