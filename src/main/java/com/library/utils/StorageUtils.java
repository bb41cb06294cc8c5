package com.library.utils;

import android.content.Context;

import java.io.File;

/** Folders of the app's own storage. */
public class StorageUtils {

    /** The path of the named folder in the app's external files, made when missing. */
    public static String getDirPath(Context context, String name) {
        File root = context.getExternalFilesDir(null);
        File dir = new File(root != null ? root : context.getFilesDir(), name);
        dir.mkdirs();
        return dir.getPath();
    }
}
