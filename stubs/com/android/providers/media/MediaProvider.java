/*
 * Unlike the phone's media store, which keeps separate tables for each kind of media, every uri
 * here reads and writes the one in-memory images table. Insert always answers with an external
 * images uri, and the rows are lost when the provider is created again.
 */
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the phone's media store, a host part that Robolectric doesn't hold: a
 * ContentProvider for authority "media" keeping the pictures' rows (the image columns that the
 * app writes and reads) in an in-memory SQLite table, and opening each row's file. The bucket
 * (album) of a row is its file's folder. The host and the tests register it with
 * Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {

    private static final String TABLE = "images";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MediaStore.Images.Media.DATA + " TEXT, "
                + MediaStore.Images.Media.DISPLAY_NAME + " TEXT, "
                + MediaStore.Images.Media.TITLE + " TEXT, "
                + MediaStore.Images.Media.MIME_TYPE + " TEXT, "
                + MediaStore.Images.Media.DATE_TAKEN + " INTEGER, "
                + MediaStore.Images.Media.DATE_ADDED + " INTEGER, "
                + MediaStore.Images.Media.ORIENTATION + " INTEGER, "
                + MediaStore.Images.Media.WIDTH + " INTEGER, "
                + MediaStore.Images.Media.HEIGHT + " INTEGER, "
                + MediaStore.Images.Media.SIZE + " INTEGER, "
                + MediaStore.Images.Media.BUCKET_ID + " TEXT, "
                + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String path = row.getAsString(MediaStore.Images.Media.DATA);
        if (path != null && !row.containsKey(MediaStore.Images.Media.BUCKET_ID)) {
            File folder = new File(path).getParentFile();
            row.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.getAbsolutePath().toLowerCase().hashCode()));
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
        }
        long id = db.insert(TABLE, null, row);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        String limit = uri.getQueryParameter("limit");
        Cursor cursor = db.query(TABLE, projection, withId(uri, selection), withIdArg(uri, selectionArgs),
                null, null, sortOrder, limit);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete send no change notification here, unlike the real media store, which
        // notifies observers for both. Only insert notifies.
        return db.update(TABLE, values, withId(uri, selection), withIdArg(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(TABLE, withId(uri, selection), withIdArg(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor cursor = query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    /** A row's uri (…/media/<id>) selects that row alone: its id is the last argument. */
    private static String withId(Uri uri, String selection) {
        if (idOf(uri) == null) {
            return selection;
        }
        String byId = MediaStore.Images.Media._ID + "=?";
        return selection == null ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] withIdArg(Uri uri, String[] selectionArgs) {
        String id = idOf(uri);
        if (id == null) {
            return selectionArgs;
        }
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        for (int i = 0; i < count; i++) {
            args[i] = selectionArgs[i];
        }
        args[count] = id;
        return args;
    }

    private static String idOf(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? last : null;
    }
}
