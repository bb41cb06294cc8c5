/*
 * Declares the cache operations for responses of type T: reading and saving a cache entry, and
 * handling responses.
 */
package unnamed;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.model.Response;

public interface CacheStore<T> {
    void handleSuccess(Response<T> succeed);

    CacheEntity<T> getCache();

    void saveCache(CacheEntity<T> cacheEntity, DownloadCallback<T> reporter);

    void handleResponse(Response<T> response);
}
