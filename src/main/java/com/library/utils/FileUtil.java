package com.library.utils;

import java.io.File;
import java.io.IOException;

/**
 * Folders and files of the app's caches.
 */
public class FileUtil {

    /** Deletes what the folder holds and keeps the folder. */
    public static void clearDir(String dir) {
        File[] children = new File(dir).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
    }

    /** Makes the folder that is to hold the given file. */
    public static void ensureDir(File file) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static void prepareDir(String dir) {
        new File(dir).mkdirs();
    }

    /** A new empty file of this name in the folder, in place of any old one; null when it can't be made. */
    public static File createFile(String dir, String name) {
        File file = new File(dir, name);
        ensureDir(file);
        deleteFile(file);
        try {
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        if (file.isDirectory()) {
            clearDir(file.getPath());
        }
        file.delete();
    }
}
