/*
 * Single shared data-access object for the table named "cache", converting rows to and from
 * CacheEntity with that class's own static helpers. The base class's generic hooks,
 * toContentValues and getEntity, delegate to these conversions. Lookups by key return null or
 * false for a null key instead of querying.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.lzy.okgo.cache.CacheEntity;

import java.util.List;

public class FaceCacheDao extends DatabaseDao {

    private static class CacheHolder {
        private static final FaceCacheDao instance = new FaceCacheDao();
    }

    public static FaceCacheDao getInstance() {
        return CacheHolder.instance;
    }

    private FaceCacheDao() {
        super(new CacheDbHelper());
    }

    @Override
    public String getTableName() {
        return "cache";
    }

    public CacheEntity<?> cursorToEntity(Cursor cursor) {
        return CacheEntity.parseCursorToBean(cursor);
    }

    public ContentValues entityToValues(CacheEntity<?> cacheEntity) {
        return CacheEntity.getContentValues(cacheEntity);
    }

    public CacheEntity<?> getByKey(String key) {
        if (key == null) {
            return null;
        }
        // When several rows share a key, only the first returned row is used.
        List cacheList = query("key=?", new String[]{key});
        if (cacheList.size() > 0) {
            return (CacheEntity<?>) cacheList.get(0);
        }
        return null;
    }

    public boolean containsKey(String key) {
        if (key == null) {
            return false;
        }
        return exists("key=?", new String[]{key});
    }

    public <T> CacheEntity<T> putEntity(String key, CacheEntity<T> cacheEntity) {
        // This overwrites the key on the caller's entity and returns that same object; a null
        // entity throws here.
        cacheEntity.setKey(key);
        insert(cacheEntity);
        return cacheEntity;
    }

    @Override
    public ContentValues toContentValues(Object entity) {
        // Anything that is not a CacheEntity fails with a ClassCastException.
        return entityToValues((CacheEntity) entity);
    }

    @Override
    public Object getEntity(Cursor cursor) {
        return cursorToEntity(cursor);
    }
}
