/*
 * Routes request results through post, so each onSuccess or onError runs on the posted thread with
 * onFinish right after it in the same task. requestFromCache stores the callback, then in one
 * posted task calls onStart and loadFromNetwork. If that throws, it reports the error and returns
 * before looking at the cache. Otherwise it delivers the cached data as a success followed by
 * onFinish, or calls notifyNoCache when there is no cache entry.
 */
package unnamed;

import com.lzy.okgo.cache.CacheEntity;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public class CacheRequestAdapter<T> extends BaseCallback<T> {

    public CacheRequestAdapter(Request<T, ? extends Request> request) {
        super(request);
    }

    @Override
    public void onSuccess(final Response<T> data) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(data);
                callback.onFinish();
            }
        });

    }

    @Override
    public void onError(final Response<T> data) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onError(data);
                callback.onFinish();
            }
        });

    }

    @Override
    public void requestFromCache(final CacheEntity<T> cache, final DownloadCallback<T> callback) {
        // This must be set before posting, because the runnable reads the field rather than the
        // parameter.
        this.callback = callback;
        post(new Runnable() {
            @Override
            public void run() {
                CacheRequestAdapter.this.callback.onStart(startRequest);
                try {
                    loadFromNetwork();
                } catch (Throwable throwable) {
                    Response<T> error = Response.error(false, request, null, throwable);
                    CacheRequestAdapter.this.callback.onError(error);
                    return;
                }
                if (cache != null) {
                    Response<T> success = Response.success(true, cache.getData(), request, null);
                    CacheRequestAdapter.this.callback.onCacheSuccess(success);
                    CacheRequestAdapter.this.callback.onFinish();
                } else {
                    notifyNoCache();
                }
            }
        });
    }
}
