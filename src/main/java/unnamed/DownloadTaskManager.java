package unnamed;

import android.content.Context;

import com.snail.download.DLDownLoadManager;

/** The download engine's downloads: those of DLDownLoadManager. */
public class DownloadTaskManager implements TaskManager {

    public DownloadTaskManager(Context context) {
    }

    @Override
    public void stopAll() {
        DLDownLoadManager.getInstance().cancelAll();
    }
}
