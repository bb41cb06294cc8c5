package unnamed;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt here: it loads nothing and no ad is ever
 * ready, so every ad path of the screens goes straight on.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void load(int placement) {
    }

    public boolean isReady(int placement, Activity activity) {
        return false;
    }

    public void show(int placement, AdCallback callback) {
    }
}
