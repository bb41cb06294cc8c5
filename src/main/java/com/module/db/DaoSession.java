/*
 * Gives each of the four resource tables its own DAO within one session, built from the configs
 * that DaoMaster registered. The constructor clones each config so this session's identity scope
 * stays apart from other sessions'. It then registers each DAO against its entity class, so the
 * session's generic insert, load and delete calls find it. The getters return those same DAO
 * objects for the session's life.
 */
package com.module.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/** The greenDAO session of the resource tables. */
public class DaoSession extends AbstractDaoSession {

    private final StickerDao stickerDao;
    private final FilterDao filterDao;
    private final TemplateDao templateDao;
    private final DynamicStickerDao dynamicStickerDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        stickerDao = new StickerDao(config(daoConfigMap, StickerDao.class, type), this);
        filterDao = new FilterDao(config(daoConfigMap, FilterDao.class, type), this);
        templateDao = new TemplateDao(config(daoConfigMap, TemplateDao.class, type), this);
        dynamicStickerDao = new DynamicStickerDao(config(daoConfigMap, DynamicStickerDao.class, type), this);
        registerDao(StickerEntity.class, stickerDao);
        registerDao(FilterEntity.class, filterDao);
        registerDao(TemplateEntity.class, templateDao);
        registerDao(DynamicStickerEntity.class, dynamicStickerDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap,
                                    Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // get returns null for a DAO class that DaoMaster's constructor did not register, and the
        // clone call then throws; each class used here needs a registerDaoClass there.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public StickerDao getStickerDao() {
        return stickerDao;
    }

    public FilterDao getFilterDao() {
        return filterDao;
    }

    public TemplateDao getTemplateDao() {
        return templateDao;
    }

    public DynamicStickerDao getDynamicStickerDao() {
        return dynamicStickerDao;
    }
}
