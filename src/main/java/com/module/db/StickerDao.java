/*
 * Serves the STICKER_ENTITY table through ResEntityDao, which does all binding and reading. This
 * class supplies the table name to the static create and drop calls and a new StickerEntity for
 * each row read.
 */
package com.module.db;

import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/** The greenDAO access of the sticker packs' table. */
public class StickerDao extends ResEntityDao<StickerEntity> {

    public static final String TABLENAME = "STICKER_ENTITY";

    /** The columns, as greenDAO's queries name them. */
    public static class Properties {
        /**
         * Only Id is the primary key. It maps to _id, which AUTOINCREMENT fills when an entity is
         * inserted with a null id, and the ordinals match column positions 0 to 4.
         */
        public static final Property Id = new Property(0, Long.class, "id", true, "_id");
        public static final Property OrderIndex = new Property(1, int.class, "orderIndex", false, "ORDER_INDEX");
        public static final Property LocalPath = new Property(2, String.class, "localPath", false, "LOCAL_PATH");
        public static final Property ResId = new Property(3, String.class, "resId", false, "RES_ID");
        public static final Property EditHeight = new Property(4, int.class, "editHeight", false, "EDIT_HEIGHT");
    }

    public StickerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        createTable(db, ifNotExists, TABLENAME);
    }

    public static void dropTable(Database db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected StickerEntity newEntity() {
        return new StickerEntity();
    }
}
