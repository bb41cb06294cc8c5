/*
 * Keeps one shared DaoSession for the resource database, opened lazily on first request and reused
 * after.
 */
package com.module.db;

import com.module.AppApplication;

/** The app's resource database, opened on first use. */
public class DbManager {

    private static final String DB_NAME = "resources.db";
    private static DbManager instance;

    private DaoSession daoSession;

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    public synchronized DaoSession getDaoSession() {
        if (daoSession == null) {
            // getWritableDb opens resources.db, making the file and its tables if it does not yet
            // exist.
            daoSession = new DaoMaster(new DaoMaster.OpenHelper(AppApplication.getInstance(), DB_NAME)
                    .getWritableDb()).newSession();
        }
        return daoSession;
    }
}
