/*
 * Checks a SQLite table against a TableSpec. isTableOutdated first calls tableExists, which counts
 * sqlite_master rows of type "table" with that name. It then compares the table's column count and
 * column names with the spec.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbTableUtils {
    /**
     * Returns true when the table is missing, when its column count differs from the spec, or when
     * any column name has no index in the spec. For example, a spec with 3 columns against a table
     * with 4 columns returns true.
     */
    public static boolean isTableOutdated(SQLiteDatabase sqLiteDatabase, TableSpec tableSpec) {
        String tableName = tableSpec.name;
        if (!tableExists(sqLiteDatabase, tableName)) {
            return true;
        } else {
            // The cursor reports its column names even when the table has no rows, so no row is
            // read.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from " + tableName, null);
            // A null cursor is treated as up to date.
            if (cursor == null) {
                return false;
            } else {
                try {
                    int columnCount = tableSpec.getColumnCount();
                    if (columnCount != cursor.getColumnCount()) {
                        return true;
                    }

                    // With the counts equal, every table column must map to some spec column;
                    // getColumnIndex returning -1 marks an unknown name.
                    for (int i = 0; i < columnCount; i++) {
                        int index = tableSpec.getColumnIndex(cursor.getColumnName(i));
                        if (index == -1) {
                            return true;
                        }
                    }
                } finally {
                    cursor.close();
                }

                return false;
            }
        }
    }

    public static boolean tableExists(SQLiteDatabase db, String tableName) {
        // A null name, a null database or a closed database returns false without querying.
        if (tableName != null && db != null && db.isOpen()) {
            String sql = "SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?";
            Cursor cursor = null;
            int count = 0;

            try {
                cursor = db.rawQuery(sql, new String[]{"table", tableName});
                if (!cursor.moveToFirst()) {
                    return false;
                }

                count = cursor.getInt(0);
            } catch (Exception e) {
                // After an exception, count stays 0, so the method returns false.
                OkLogger.logException(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return count > 0;
        } else {
            return false;
        }
    }
}
