/*
 * Holds the row logic shared by all four resource DAOs, leaving each subclass only its table name
 * and entity type. bindValues writes slots 1 to 5 and readEntity reads columns offset to offset +
 * 4, both in the column order of createTable. A new column must therefore go into all three places
 * and into each subclass's Properties.
 */
package com.module.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The greenDAO access of a ResEntity table, in the generator's form; the four tables have the
 * same columns: _id, ORDER_INDEX, LOCAL_PATH, RES_ID, EDIT_HEIGHT.
 */
public abstract class ResEntityDao<E extends ResEntity> extends AbstractDao<E, Long> {

    ResEntityDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    static void createTable(Database db, boolean ifNotExists, String table) {
        // With ifNotExists set, the statement becomes CREATE TABLE IF NOT EXISTS followed by the
        // quoted name, so repeat calls do nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"" + table + "\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"ORDER_INDEX\" INTEGER NOT NULL ," +
                "\"LOCAL_PATH\" TEXT," +
                "\"RES_ID\" TEXT," +
                "\"EDIT_HEIGHT\" INTEGER NOT NULL );");
    }

    static void dropTable(Database db, boolean ifExists, String table) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + table + "\"");
    }

    protected abstract E newEntity();

    @Override
    protected final void bindValues(DatabaseStatement stmt, E entity) {
        // Clearing first leaves any slot skipped below as NULL instead of a value from the
        // previous entity; a null id thus stays NULL and the row gets a new rowid.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getOrderIndex());
        String localPath = entity.getLocalPath();
        if (localPath != null) {
            stmt.bindString(3, localPath);
        }
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(4, resId);
        }
        stmt.bindLong(5, entity.getEditHeight());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, E entity) {
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public E readEntity(Cursor cursor, int offset) {
        // newEntity supplies the subclass's type, since E cannot be created here.
        E entity = newEntity();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, E entity, int offset) {
        // offset is where this table's columns start in the cursor, 0 for a plain query, so _id is
        // at offset and EDIT_HEIGHT is at offset + 4.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setOrderIndex(cursor.getInt(offset + 1));
        entity.setLocalPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEditHeight(cursor.getInt(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(E entity, long rowId) {
        // Copies the rowid that SQLite assigned back onto the entity, so hasKey is true after an
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(E entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(E entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
