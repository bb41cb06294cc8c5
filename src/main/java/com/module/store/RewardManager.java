/*
 * Keeps a single instance that answers whether a package was rewarded by searching a string stored
 * in preferences. It also holds a reward listener list and the current package; bindActivity only
 * records the package, and unbindActivity does nothing.
 */
package com.module.store;

import android.app.Activity;

import com.library.utils.AppPreferences;
import com.module.AppApplication;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 奖励管理器
 */
public class RewardManager {

    private static RewardManager instance;

    private String currentPkg;

    private CopyOnWriteArrayList<RewardListener> listeners = new CopyOnWriteArrayList<>();

    public static synchronized RewardManager getInstance() {
        if (instance == null) {
            instance = new RewardManager();

        }
        return instance;
    }

    /**
     * 校验是否已经获得奖励
     */
    public boolean isRewardedPkg(String pkg) {
        if (pkg == null) {
            return false;
        }
        String now = AppPreferences.getStringOrDefault(AppApplication.getInstance(),
                "REWARDED_PKG", "");

        // This is a substring test: if the stored string is "com.app.pro", then "com.app" also
        // matches. An empty pkg always matches.
        return now.contains(pkg);
    }


    public void bindActivity(Activity activity, String pkg) {
        currentPkg = pkg;
    }

    public void addRewardListener(RewardListener rewardListener) {
        listeners.add(rewardListener);
    }

    public void removeRewardListener(RewardListener rewardListener) {
        listeners.remove(rewardListener);
    }

    public void unbindActivity(Activity activity) {
    }

    public interface RewardListener {

    }
}
