/*
 * Reports caching as unsupported for any context and returns the shared default cache manager
 * whatever application is passed.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

public final class CacheFactory {

    public static boolean isSupported(Context context) {
        return false;
    }

    public static CacheManager getCacheManager(Application application) {
        return CacheManager.DEFAULT;
    }
}
