/*
 * Shares the shop data across the app through a singleton that runs one scheduled download request
 * and forwards its results to registered listeners. refresh runs the request on a background
 * thread. The manager is the request's own listener: its onSuccess and onFailure move to the UI
 * thread, update the cached node, log a tracking event, then call each registered listener.
 * getShopData returns the last node cached by onSuccess, or null before the first accepted
 * success.
 */
package com.module.store;

import android.annotation.SuppressLint;
import android.content.Context;

import com.library.utils.ThreadUtils;
import com.module.AppApplication;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.DownloadEngine;
import unnamed.EventTracker;
import unnamed.ResourceLoader;
import unnamed.ScheduledRequest;
import unnamed.ShopNode;

public class ShopDataManager  implements ResourceLoader.Listener<ShopNode> {
    /**
     * Holds only the application context, which is why the static-field lint warning is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private static ShopDataManager instance;

    /**
     * CopyOnWriteArrayList lets the UI-thread callbacks iterate over a snapshot while listeners
     * are added or removed from other threads.
     */
    private CopyOnWriteArrayList<ResourceLoader.Listener<ShopNode>> listeners = new CopyOnWriteArrayList<>();
    private ShopNode shopData;
    private Context context;
    private DownloadEngine loader;

    /**
     * Built once in the constructor with 60-second timeouts, task id 216 and this manager as its
     * listener; each refresh calls execute on this same object.
     */
    private ScheduledRequest requester;

    private ShopDataManager() {
        context = AppApplication.getAppContext();
        loader = DownloadEngine.getInstance(context);
        requester = loader.newScheduleBuilder()
                .setConnectTimeout(60000L)
                .setReadTimeout(60000L)
                .setWriteTimeout(60000L)
                .setTaskId(216).setListener(this);
    }

    public static synchronized ShopDataManager getInstance() {
        if (instance == null) {
            instance = new ShopDataManager();
        }

        return instance;
    }


    /**
     * Returns at once; results arrive later through onSuccess or onFailure.
     */
    public void refresh() {
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                requestData();
            }
        });
    }

    private void requestData() {
        requester.execute();
    }

    public ShopNode getShopData() {
        return shopData;
    }

    /**
     * 添加数据更新监听器
     */
    public synchronized void addListener(ResourceLoader.Listener<ShopNode> listener) {
        // Null and duplicate listeners are ignored, so one listener is called at most once per
        // result.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 移除数据更新监听器
     */
    public synchronized void removeListener(ResourceLoader.Listener<ShopNode> listener) {
        listeners.remove(listener);
    }

    @Override
    public void onSuccess(final ShopNode node, final boolean fromCache) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a node whose sort key equals the task id 216 replaces shopData; any other
                // node is still passed to listeners.
                if (node.getSortKey() == 216) {
                    shopData = node;
                }

                // Results served from cache are not counted as a tracked success.
                if (!fromCache) {
                    EventTracker.trackEvent("shop_data_success").send();
                }

                //callback
                Iterator<ResourceLoader.Listener<ShopNode>> itr = listeners.iterator();
                while (itr.hasNext()) {
                    ResourceLoader.Listener<ShopNode> listener = itr.next();
                    listener.onSuccess(node, fromCache);
                }
            }
        });
    }

    @Override
    public void onFailure(final int code, final String message) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null message is recorded as "unknown"; listeners still receive the original
                // null.
                EventTracker.trackEvent("shop_data_fail")
                        .addParam("eb_key1", (message == null ? "unknown" : message))
                        .addParam("eb_key2", code).send();

                //callback
                Iterator<ResourceLoader.Listener<ShopNode>> itr = listeners.iterator();
                while (itr.hasNext()) {
                    ResourceLoader.Listener<ShopNode> listener = itr.next();
                    listener.onFailure(code, message);
                }
            }
        });
    }
}
