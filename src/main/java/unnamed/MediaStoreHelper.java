package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.library.exif.ExifEditor;
import com.module.edit.bean.MediaBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves into the phone's gallery: a new file in the pictures folder, then its row in the media
 * store.
 */
public class MediaStoreHelper {

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /** A new file in the app's pictures folder: IMG_….jpg for a picture, VID_….mp4 for a video. */
    public static File createOutputFile(int mediaType) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "BeautyCamera");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return new File(dir, mediaType == MEDIA_TYPE_VIDEO ? "VID_" + stamp + ".mp4" : "IMG_" + stamp + ".jpg");
    }

    /** The file's row in the media store. The callers give no location. */
    public static Uri insertImage(Context context, File file, String mimeType, long dateTaken,
                                  Location location, int orientation, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.TITLE, file.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.DATE_ADDED, dateTaken / 1000);
        values.put(MediaStore.Images.Media.ORIENTATION, orientation);
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        values.put(MediaStore.Images.Media.SIZE, file.length());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** The picture as a JPEG with its size and time in EXIF, in the pictures folder and the media store; null when it can't be written. */
    public static MediaBean saveImage(Context context, Bitmap bitmap) {
        File file = createOutputFile(MEDIA_TYPE_IMAGE);
        if (file == null) {
            return null;
        }
        ExifEditor exif = new ExifEditor();
        exif.setTag(exif.buildTag(ExifEditor.TAG_IMAGE_WIDTH, bitmap.getWidth()));
        exif.setTag(exif.buildTag(ExifEditor.TAG_IMAGE_LENGTH, bitmap.getHeight()));
        exif.setTag(exif.buildTag(ExifEditor.TAG_DATE_TIME,
                new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date())));
        try (OutputStream out = new FileOutputStream(file)) {
            exif.writeExif(bitmap, out);
        } catch (IOException e) {
            file.delete();
            return null;
        }
        long now = System.currentTimeMillis();
        MediaBean media = new MediaBean();
        media.uri = insertImage(context, file, "image/jpeg", now, null, 0, bitmap.getWidth(), bitmap.getHeight());
        media.path = file.getAbsolutePath();
        media.mimeType = "image/jpeg";
        media.dateTaken = now;
        media.width = bitmap.getWidth();
        media.height = bitmap.getHeight();
        return media;
    }
}
