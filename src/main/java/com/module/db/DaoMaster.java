/*
 * Ties the four resource tables into one greenDAO schema: createAllTables builds them, the
 * constructor registers each table's DAO so its config enters the shared map, and newSession hands
 * that map to a DaoSession. OpenHelper calls createAllTables when the database file is first made.
 */
package com.module.db;

import android.content.Context;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/** The greenDAO master of the resource tables: their schema and sessions. */
public class DaoMaster extends AbstractDaoMaster {

    public static final int SCHEMA_VERSION = 1;

    /**
     * Passing true adds IF NOT EXISTS, so tables that already exist are skipped instead of making
     * the statement fail.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        StickerDao.createTable(db, ifNotExists);
        FilterDao.createTable(db, ifNotExists);
        TemplateDao.createTable(db, ifNotExists);
        DynamicStickerDao.createTable(db, ifNotExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(StickerDao.class);
        registerDaoClass(FilterDao.class);
        registerDaoClass(TemplateDao.class);
        registerDaoClass(DynamicStickerDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope keeps one object per row id for as long as the session lives.
        return newSession(IdentityScopeType.Session);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /** Opens the database, making the tables on first use. */
    public static class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            createAllTables(db, false);
        }
    }
}
