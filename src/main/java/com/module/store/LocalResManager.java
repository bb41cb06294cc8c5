/*
 * Keeps locally added editing resources (stickers, filters, templates, dynamic stickers) in four
 * database tables and reports every change on the default EventBus. addResource is the write path:
 * it builds a resource item from a local path and rejects it if the item is not ready. Otherwise
 * it removes any rows with the same resId through the matching delete method, which posts DELETE.
 * It then appends a new row after the highest orderIndex and posts ADD. The find methods look up
 * one row by resId, exists picks the find method by type, and the get methods list rows in
 * orderIndex order, dropping ones whose resource is no longer ready. Only getInstance and
 * addResource are synchronized; the delete, find and get methods take no lock.
 */
package com.module.store;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.module.db.DbManager;
import com.module.db.DynamicStickerDao;
import com.module.db.DynamicStickerEntity;
import com.module.db.FilterDao;
import com.module.db.FilterEntity;
import com.module.db.StickerDao;
import com.module.db.StickerEntity;
import com.module.db.TemplateDao;
import com.module.db.TemplateEntity;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

import unnamed.FilterResourceItem;
import unnamed.PluginStickerFilter;
import unnamed.ResourceBackedItem;
import unnamed.ResourceItem;
import unnamed.TemplateResourceItem;

/**
 * 管理编辑时所需的资源
 */
public class LocalResManager {
    /**
     * Lazily created on the first getInstance call and kept for the life of the process.
     */
    private static LocalResManager instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LocalResManager getInstance() {
        if (instance == null) {
            instance = new LocalResManager();
        }
        return instance;
    }


    /**
     * 资源包含：贴图，滤镜，模板，动态贴纸
     */
    public enum ResType {
        /**
         * Each constant picks one DAO/entity branch in addResource and exists, and is copied into
         * every event as its resType.
         */
        STICKER,
        FILTER,
        TEMPLATE,
        DYNAMIC_STICKER

    }

    /**
     * 添加一个本地资源, 必须在工作线程中执行
     */
    @WorkerThread
    public synchronized boolean addResource(final ResType type, String localPath) {

        // Stays null when type matches no branch; the final ADD post checks for that before
        // reading the resId.
        ResourceItem item = null;
        if (type == ResType.STICKER) {
            item = new ResourceBackedItem(localPath);
            // Validation comes before any database work, so a rejected path posts FAILED with the
            // item's resId and leaves the existing rows untouched.
            if (!item.isReady()) {
                //添加失败
                EventBus.getDefault().post(new OnStoreResEvent(OnStoreResEvent.EventType.FAILED, type, item.getResId()));
                return false;
            }
            /* 贴图 */
            StickerDao stickerDao = DbManager.getInstance().getDaoSession().getStickerDao();
            //获取旧的同ID的数据
            List<StickerEntity> oldStickers = stickerDao.queryBuilder().where(StickerDao.Properties.ResId.eq(item.getResId())).list();
            if (oldStickers != null && oldStickers.size() > 0) {
                //如果存在，删除掉旧数据
                for (StickerEntity entity : oldStickers) {
                    deleteSticker(entity);
                }
            }
            //继续添加新的数据
            int orderIndex = (int)stickerDao.count();
            // The index comes after the deletes, so removed rows don't count. count() is the
            // fallback and gives 0 for an empty table. Otherwise the last row of the ascending
            // list sets the value: with existing indexes 0, 3 and 7 the new row gets 8, not the
            // count of 3.
            List<StickerEntity> list = stickerDao.queryBuilder().orderAsc(StickerDao.Properties.OrderIndex).list();
            if(list != null && list.size() > 0){
                orderIndex = list.get(list.size() -1).getOrderIndex()+1;
            }
            StickerEntity entity = new StickerEntity();
            entity.setOrderIndex(orderIndex);
            entity.setLocalPath(localPath);
            entity.setResId(item.getResId());
            entity.setEditHeight(item.getEditHeight());
            // The saved row takes resId and editHeight from the validated item and stores the
            // caller's path unchanged.
            stickerDao.save(entity);

        } else if (type == ResType.FILTER) {
            /* 滤镜 */
            item = new FilterResourceItem(localPath);
            // Same reject, replace, then append steps as the sticker branch, run against the
            // filter table.
            if (!item.isReady()) {
                //添加失败
                EventBus.getDefault().post(new OnStoreResEvent(OnStoreResEvent.EventType.FAILED, type, item.getResId()));
                return false;
            }

            FilterDao filterDao = DbManager.getInstance().getDaoSession().getFilterDao();
            //获取旧的同ID的数据
            List<FilterEntity> oldFilters = filterDao.queryBuilder().where(FilterDao.Properties.ResId.eq(item.getResId())).list();
            if (oldFilters != null && oldFilters.size() > 0) {
                //如果存在，删除掉旧数据
                for (FilterEntity entity : oldFilters) {
                    // Goes through deleteFilter rather than the DAO directly, so each removed
                    // duplicate also posts a DELETE event.
                    deleteFilter(entity);
                }
            }
            //继续添加新的数据
            int orderIndex = (int)filterDao.count();
            List<FilterEntity> list = filterDao.queryBuilder().orderAsc(FilterDao.Properties.OrderIndex).list();
            if(list != null && list.size() > 0){
                // Example: with filter indexes 2 and 5 the new filter gets 6.
                orderIndex = list.get(list.size() -1).getOrderIndex()+1;
            }

            FilterEntity entity = new FilterEntity();
            entity.setOrderIndex(orderIndex);
            entity.setLocalPath(localPath);
            entity.setResId(item.getResId());
            entity.setEditHeight(item.getEditHeight());
            filterDao.save(entity);

        } else if (type == ResType.TEMPLATE) {
            /* 模板 */
            item = new TemplateResourceItem(localPath);
            // The template branch repeats the sticker steps against the template table.
            if (!item.isReady()) {
                //添加失败
                EventBus.getDefault().post(new OnStoreResEvent(OnStoreResEvent.EventType.FAILED, type, item.getResId()));
                return false;
            }

            TemplateDao templateDao = DbManager.getInstance().getDaoSession().getTemplateDao();
            //获取旧的同ID的数据
            List<TemplateEntity> oldTemplates = templateDao.queryBuilder().where(TemplateDao.Properties.ResId.eq(item.getResId())).list();
            if (oldTemplates != null && oldTemplates.size() > 0) {
                //如果存在，删除掉旧数据
                for (TemplateEntity entity : oldTemplates) {
                    deleteTemplate(entity);
                }
            }
            //继续添加新的数据
            int orderIndex = (int)templateDao.count();
            List<TemplateEntity> list = templateDao.queryBuilder().orderAsc(TemplateDao.Properties.OrderIndex).list();
            if(list != null && list.size() > 0){
                // The new template goes to the end of the ordering, one past the current highest
                // index.
                orderIndex = list.get(list.size() -1).getOrderIndex()+1;
            }

            TemplateEntity entity = new TemplateEntity();
            entity.setOrderIndex(orderIndex);
            entity.setLocalPath(localPath);
            entity.setResId(item.getResId());
            entity.setEditHeight(item.getEditHeight());
            templateDao.save(entity);

        } else if (type == ResType.DYNAMIC_STICKER) {
        /* 动态贴纸 */
            item = new PluginStickerFilter(localPath);
            // PluginStickerFilter validates dynamic sticker packages; the rest mirrors the other
            // branches against the dynamic sticker table.
            if (!item.isReady()) {
                //添加失败
                EventBus.getDefault().post(new OnStoreResEvent(OnStoreResEvent.EventType.FAILED, type, item.getResId()));
                return false;
            }

            DynamicStickerDao dynamicStickerDao = DbManager.getInstance().getDaoSession().getDynamicStickerDao();
            //获取旧的同ID的数据
            List<DynamicStickerEntity> oldDynamicStickers = dynamicStickerDao.queryBuilder().where(DynamicStickerDao.Properties.ResId.eq(item.getResId())).list();
            if (oldDynamicStickers != null && oldDynamicStickers.size() > 0) {
                //如果存在，删除掉旧数据
                for (DynamicStickerEntity entity : oldDynamicStickers) {
                    deleteDynamicSticker(entity);
                }
            }
            //继续添加新的数据
            int orderIndex = (int)dynamicStickerDao.count();
            List<DynamicStickerEntity> list = dynamicStickerDao.queryBuilder().orderAsc(DynamicStickerDao.Properties.OrderIndex).list();
            if(list != null && list.size() > 0){
                // With no dynamic stickers left, the index stays at count() = 0.
                orderIndex = list.get(list.size() -1).getOrderIndex()+1;
            }

            DynamicStickerEntity entity = new DynamicStickerEntity();
            entity.setOrderIndex(orderIndex);
            entity.setLocalPath(localPath);
            entity.setResId(item.getResId());
            entity.setEditHeight(item.getEditHeight());
            dynamicStickerDao.save(entity);
        }


        //添加成功
        if (item != null) {
            // ADD is posted on the calling worker thread, after the row has been saved.
            EventBus.getDefault().post(new OnStoreResEvent(OnStoreResEvent.EventType.ADD, type, item.getResId()));
        }

        return true;
    }


    /**
     * 删除一个贴纸
     */
    public boolean deleteSticker(StickerEntity entity) {
        // A null entity returns false without touching the database or posting an event.
        if (entity == null) {
            return false;
        }
        StickerDao stickerDao = DbManager.getInstance().getDaoSession().getStickerDao();
        // The row is deleted before the event is posted, so a subscriber that queries on DELETE no
        // longer finds it.
        stickerDao.delete(entity);
        EventBus.getDefault().post(new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.STICKER, entity.getResId()));
        return true;
    }

    /**
     * Same as deleteSticker: null gives false; otherwise the filter row is deleted and DELETE is
     * posted with its resId.
     */
    public boolean deleteFilter(FilterEntity entity) {
        if (entity == null) {
            return false;
        }
        FilterDao filterDao = DbManager.getInstance().getDaoSession().getFilterDao();
        filterDao.delete(entity);

        EventBus.getDefault().post(new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.FILTER, entity.getResId()));
        return true;
    }

    /**
     * Deletes a template row and posts DELETE; returns false only for a null entity.
     */
    public boolean deleteTemplate(TemplateEntity entity) {
        if (entity == null) {
            return false;
        }
        TemplateDao templateDao = DbManager.getInstance().getDaoSession().getTemplateDao();
        templateDao.delete(entity);

        EventBus.getDefault().post(new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.TEMPLATE, entity.getResId()));
        return true;
    }

    /**
     * Deletes a dynamic sticker row and posts DELETE; a null entity gives false.
     */
    public boolean deleteDynamicSticker(DynamicStickerEntity entity) {
        if (entity == null) {
            return false;
        }
        DynamicStickerDao dynamicStickerDao = DbManager.getInstance().getDaoSession().getDynamicStickerDao();
        dynamicStickerDao.delete(entity);

        EventBus.getDefault().post(new OnStoreResEvent(OnStoreResEvent.EventType.DELETE, ResType.DYNAMIC_STICKER, entity.getResId()));
        return true;
    }

    /**
     * 通过Id找到贴纸
     */
    public StickerEntity findSticker(String resId) {
        // Returns the first match, or null when none. The query sets no ordering, so if several
        // rows share a resId, which one is returned is not fixed.
        StickerDao stickerDao = DbManager.getInstance().getDaoSession().getStickerDao();
        List<StickerEntity> aArrays = stickerDao.queryBuilder().where(
                StickerDao.Properties.ResId.eq(resId)).list();
        if (aArrays != null && aArrays.size() > 0) {
            return aArrays.get(0);
        }

        return null;
    }


    /**
     * Filter lookup by resId; returns null when no row matches.
     */
    public FilterEntity findFilter(String resId) {
        FilterDao filterDao = DbManager.getInstance().getDaoSession().getFilterDao();
        List<FilterEntity> aArrays = filterDao.queryBuilder().where(
                FilterDao.Properties.ResId.eq(resId)).list();
        if (aArrays != null && aArrays.size() > 0) {
            return aArrays.get(0);
        }
        return null;
    }

    /**
     * Template lookup by resId; returns the first match or null.
     */
    public TemplateEntity findTemplate(String resId) {
        TemplateDao templateDao = DbManager.getInstance().getDaoSession().getTemplateDao();
        List<TemplateEntity> aArrays = templateDao.queryBuilder().where(
                TemplateDao.Properties.ResId.eq(resId)).list();
        if (aArrays != null && aArrays.size() > 0) {
            return aArrays.get(0);
        }
        return null;
    }
    /**
     * Dynamic sticker lookup by resId, used by exists for DYNAMIC_STICKER.
     */
    public DynamicStickerEntity findDynamicSticker(String resId) {
        DynamicStickerDao dynamicStickerDao = DbManager.getInstance().getDaoSession().getDynamicStickerDao();
        List<DynamicStickerEntity> aArrays = dynamicStickerDao.queryBuilder().where(
                DynamicStickerDao.Properties.ResId.eq(resId)).list();
        if (aArrays != null && aArrays.size() > 0) {
            return aArrays.get(0);
        }
        return null;
    }

    /**
     * 获得所有已经添加的贴纸
     */
    public List<StickerEntity> getStickers() {
        // Rows come back in ascending orderIndex, the order addResource assigns.
        StickerDao stickerDao = DbManager.getInstance().getDaoSession().getStickerDao();
        List<StickerEntity> aArrays = stickerDao.queryBuilder().orderAsc(
                StickerDao.Properties.OrderIndex).list();
        Iterator<StickerEntity> iterator = aArrays.iterator();
        while (iterator.hasNext()) {
            StickerEntity entity = iterator.next();
            ResourceBackedItem item = entity.getResource();
            // Readiness is checked again on each read. Entries whose resource is not ready are
            // left out of the returned list only; their database rows stay in place.
            if (!item.isReady()) {
                //移除不可用资源
                iterator.remove();
            }
        }

        return aArrays;
    }

    /**
     * 获得所有已经添加的滤镜
     */
    public List<FilterEntity> getFilters() {
        // Filters are listed in ascending orderIndex, with not-ready entries removed from the list
        // only.
        FilterDao filterDao = DbManager.getInstance().getDaoSession().getFilterDao();
        List<FilterEntity> aArrays = filterDao.queryBuilder().orderAsc(
                FilterDao.Properties.OrderIndex).list();
        Iterator<FilterEntity> iterator = aArrays.iterator();
        while (iterator.hasNext()) {
            FilterEntity entity = iterator.next();
            FilterResourceItem item = entity.getResource();
            if (!item.isReady()) {
                //移除不可用资源
                iterator.remove();
            }
        }

        return aArrays;
    }

    /**
     * 获得所有已经添加的模板
     */
    public List<TemplateEntity> getTemplates() {
        // Templates are listed in ascending orderIndex; a template whose resource is not ready is
        // dropped from the result but stays in the table.
        TemplateDao templateDao = DbManager.getInstance().getDaoSession().getTemplateDao();
        List<TemplateEntity> aArrays = templateDao.queryBuilder().orderAsc(
                TemplateDao.Properties.OrderIndex).list();
        Iterator<TemplateEntity> iterator = aArrays.iterator();
        while (iterator.hasNext()) {
            TemplateEntity entity = iterator.next();
            TemplateResourceItem item = entity.getResource();
            if (!item.isReady()) {
                //移除不可用资源
                iterator.remove();
            }
        }

        return aArrays;
    }


    /**
     * Calls the find method for the given type; it checks for a row only and does not check that
     * the resource is ready.
     */
    public boolean exists(@NonNull ResType type, @NonNull String id) {
        if (type == ResType.STICKER) {
            return findSticker(id) != null;
        } else if (type == ResType.FILTER) {
            return findFilter(id) != null;
        } else if (type == ResType.TEMPLATE) {
            return findTemplate(id) != null;
        } else if (type == ResType.DYNAMIC_STICKER) {
            return findDynamicSticker(id) != null;
        }

        // Reached only when type matches none of the four constants.
        return false;
    }

}
