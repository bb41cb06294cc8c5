/*
 * Collects EXIF tags in a list, then writeExif encodes the bitmap as a JPEG into a temporary file,
 * stamps each collected tag onto that file through ExifInterface, and copies the result into the
 * caller's stream. This class only ever adds to the list, so each write carries every tag set on
 * this editor so far.
 */
package com.library.exif;

import android.graphics.Bitmap;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a picture as a JPEG that carries the EXIF tags set on it.
 */
public class ExifEditor {

    public static final String TAG_IMAGE_WIDTH = ExifInterface.TAG_IMAGE_WIDTH;
    public static final String TAG_IMAGE_LENGTH = ExifInterface.TAG_IMAGE_LENGTH;
    public static final String TAG_DATE_TIME = ExifInterface.TAG_DATETIME;
    public static final String TAG_SOFTWARE = ExifInterface.TAG_SOFTWARE;

    private static final int JPEG_QUALITY = 95;

    /**
     * Kept in the order set; a later tag with the same name is applied after an earlier one, so
     * its value is the one saved.
     */
    private final List<ExifTag> tags = new ArrayList<>();

    public ExifTag buildTag(String name, Object value) {
        // The value is stored as text, so the number 640 becomes "640" and null becomes "null".
        return new ExifTag(name, String.valueOf(value));
    }

    public void setTag(ExifTag tag) {
        tags.add(tag);
    }

    /** The picture as a JPEG with the tags, written to the stream. */
    public void writeExif(Bitmap bitmap, OutputStream out) throws IOException {
        // ExifInterface saves tags to a file by path, hence the temporary file; the finally block
        // deletes it even when encoding or saving fails.
        File jpeg = File.createTempFile("exif", ".jpg");
        try {
            try (FileOutputStream file = new FileOutputStream(jpeg)) {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, file)) {
                    throw new IOException("The picture can't be encoded");
                }
            }
            // Opened only after the stream above is closed, so the JPEG on disk is complete.
            ExifInterface exif = new ExifInterface(jpeg.getPath());
            for (ExifTag tag : tags) {
                exif.setAttribute(tag.name, tag.value);
            }
            exif.saveAttributes();
            try (FileInputStream in = new FileInputStream(jpeg)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } finally {
            jpeg.delete();
        }
    }
}
