/*
 * A singleton that runs the resource update check and fans its results out to listeners. The
 * private constructor builds one scheduler with 60-second connect, read and write timeouts and
 * sort key 288, and registers itself as that scheduler's listener. refresh() starts the scheduler
 * on a background thread. The onUpdate and onError callbacks are re-posted to the main thread,
 * where the last node with sort key 288 is cached and every registered listener is notified.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import com.library.utils.ThreadUtils;
import com.module.AppApplication;

import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadStateManager implements ResourceLoader.Listener<ResourceNode> {

    private static DownloadStateManager sInstance;

    @SuppressLint("StaticFieldLeak")
    private Context context;

    private DownloadEngine engine;
    private ScheduleBuilder scheduler;

    /**
     * Copy-on-write, so the main-thread loops can iterate while other threads add or remove
     * listeners.
     */
    private CopyOnWriteArrayList<ResourceLoader.Listener<ResourceNode>> listeners = new CopyOnWriteArrayList<>();
    private ResourceNode latestInfo;

    public synchronized static DownloadStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadStateManager();
        }

        return sInstance;
    }

    private DownloadStateManager() {
        context = AppApplication.getContext();
        engine = DownloadEngine.getInstance(context);
        // The same builder instance is reused on every refresh.
        scheduler = engine.newScheduleBuilder()
                .setConnectTimeout(60 * 1000L)
                .setReadTimeout(60 * 1000L)
                .setWriteTimeout(60 * 1000L)
                .setSortKey(288)
                .setListener(this);
    }

    /**
     * 检测更新
     */
    public void refresh() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                doRefresh();
            }
        });
    }

    private void doRefresh() {
        scheduler.start();
    }

    public ResourceNode getLatestInfo() {
        return latestInfo;
    }

    public synchronized void addListener(ResourceLoader.Listener<ResourceNode> listener) {
        // Null and duplicate listeners are ignored, so each listener is notified at most once per
        // event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ResourceLoader.Listener<ResourceNode> listener) {
        listeners.remove(listener);
    }

    @Override
    public void onUpdate(final ResourceNode node,  final boolean fromCache) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Only nodes with the same sort key as this scheduler replace the cached info.
                // Other nodes still reach the listeners.
                if (node.getSortKey() == 288) {
                    latestInfo = node;
                }

                for (ResourceLoader.Listener<ResourceNode> l : listeners) {
                    l.onUpdate(node, fromCache);
                }
            }
        });
    }

    @Override
    public void onError(final int code, final String message) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (ResourceLoader.Listener<ResourceNode> l : listeners) {
                    l.onError(code, message);
                }
            }
        });
    }
}
