/*
 * A process-wide download entry point. It holds the application context, creates its TaskManager
 * lazily on first use, hands out new ScheduleBuilders, and offers a stop() that halts all tasks
 * and wipes the default download directory.
 */
package unnamed;

import android.content.Context;

import com.snail.utilsdk.FileUtils;

public final class DownloadEngine {

    private static DownloadEngine sInstance;

    Context appContext;
    private TaskManager taskManager;

    private DownloadEngine(Context applicationContext) {
        // Only the application context is stored, whatever context the caller passes.
        this.appContext = applicationContext.getApplicationContext();
    }

    /**
     * The first caller's context creates the instance; later calls return it and ignore their
     * argument.
     */
    private static synchronized DownloadEngine createInstance(Context applicationContext) {
        if (sInstance == null) {
            sInstance = new DownloadEngine(applicationContext);
        }
        return sInstance;
    }

    /**
     * Returns null until getInstance has been called at least once.
     */
    public synchronized static DownloadEngine peekInstance() {
        return sInstance;
    }

    public static DownloadEngine getInstance(Context applicationContext) {
        return DownloadEngine.createInstance(applicationContext);
    }


    public TaskManager getTaskManager() {
        if (taskManager == null) {
            taskManager = new DownloadTaskManager(appContext);
        }
        return taskManager;
    }

    public ScheduleBuilder newScheduleBuilder() {
        return new ScheduleBuilder();
    }



    public void stop() {
        getTaskManager().stopAll();
        // Tasks are stopped before their default storage directory is deleted.
        FileUtils.deleteFile(DownloadStorage.DEFAULT.getDirectory(appContext));
    }



}
