/*
 * Gives ExifEditor's tag-building, tag-setting and writing calls other names, each passing
 * straight through, and adds TAG_IMAGE_HEIGHT as the same EXIF tag name as TAG_IMAGE_LENGTH.
 */
package com.library.exif;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;

/** ExifEditor under the names that the face studio uses. */
public class ExifBuilder extends ExifEditor {

    public static final String TAG_IMAGE_HEIGHT = TAG_IMAGE_LENGTH;

    public ExifTag newTag(String name, Object value) {
        return buildTag(name, value);
    }

    public void addTag(ExifTag tag) {
        setTag(tag);
    }

    public void write(Bitmap bitmap, OutputStream out) throws IOException {
        writeExif(bitmap, out);
    }
}
