/*
 * Persists DownloadTask records through the download content provider, keyed by the task_id
 * column. Each task serializes itself with writeTo and readFrom under the "download_message" name.
 * Every operation catches and prints exceptions instead of throwing, so callers see only a null,
 * an empty list or no effect.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

public class DownloadMessageStore implements RecordStore {
    private Context context;
    public DownloadMessageStore(Context context) {
        this.context = context;
    }

    /**
     * Works as an upsert: it looks up the task id first, then inserts when no row matches and
     * updates all matching rows otherwise.
     */
    @Override
    public void save(DownloadTask task) {
        ContentValues values = new ContentValues();

        task.writeTo(values, "download_message");
        String taskId = task.getTaskId();
        try {
            DownloadTask oldTask = findByTaskId(taskId);
            if (oldTask == null) {
                context.getContentResolver().insert(DownloadMessageColumns.CONTENT_URI, values);
            } else {
                context.getContentResolver().update(DownloadMessageColumns.CONTENT_URI, values, "task_id = ?", new String[]{taskId});
            }
        } catch (Exception e) {
            // On failure nothing is rethrown, so the caller cannot tell that the save did not
            // happen.
            e.printStackTrace();
        }

    }

    @Override
    public DownloadTask findByTaskId(String taskId) {
        StringBuilder sb = new StringBuilder();
        sb.append("task_id").append(" = ?");
        Cursor cursor = null;
        try {

            cursor = context.getContentResolver().query(DownloadMessageColumns.CONTENT_URI, null,
                    sb.toString(), new String[]{taskId}, null);
            if (null != cursor && cursor.moveToFirst()) {
                DownloadTask task = new DownloadTask();

                task.readFrom(cursor, "download_message");
                return task;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public ArrayList<DownloadTask> getAll() {
        ArrayList<DownloadTask> list = new ArrayList<DownloadTask>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DownloadMessageColumns.CONTENT_URI, null,
                    null, null,
                    null);
            if (null != cursor && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    DownloadTask task = new DownloadTask();
                    task.readFrom(cursor, "download_message");
                    list.add(task);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }

    @Override
    public void deleteByTaskId(String taskId) {
        StringBuilder sb = new StringBuilder();
        sb.append("task_id").append(" = ?");

        try {
            context.getContentResolver().delete(DownloadMessageColumns.CONTENT_URI, sb.toString(), new String[]{taskId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
