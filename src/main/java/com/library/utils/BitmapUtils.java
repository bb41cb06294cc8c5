package com.library.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Decodes and turns pictures. Each returns null when the picture can't be read.
 */
public class BitmapUtils {

    /** The longest side that a picture from the media store is decoded to. */
    private static final int MAX_SIDE = 2048;

    /** A picture of the phone's media store, sampled down to MAX_SIDE. */
    public static Bitmap decodeBitmap(Context context, Uri uri, String mimeType) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize == 0 ? 1 : options.inSampleSize) > MAX_SIDE) {
                options.inSampleSize = options.inSampleSize == 0 ? 2 : options.inSampleSize * 2;
            }
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    public static Bitmap decode(Context context, byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** A picture among a resource package's assets. */
    public static Bitmap loadBitmap(AssetManager root, String path) {
        try (InputStream in = root.open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    /** Turned by the degrees given, then mirrored left to right and top to bottom as asked. */
    public static Bitmap rotate(Bitmap bitmap, int degrees, boolean flipHorizontal, boolean flipVertical) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1);
        try {
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Which of the boxes (in shares of the picture's width and height) a point of the view falls
     * in on the picture that it shows; -1 for none.
     */
    public static int boxAt(ImageView view, float x, float y, List<RectF> boxes) {
        Matrix inverse = new Matrix();
        view.getImageMatrix().invert(inverse);
        float[] at = {x - view.getPaddingLeft(), y - view.getPaddingTop()};
        inverse.mapPoints(at);
        Drawable picture = view.getDrawable();
        for (int i = 0; i < boxes.size(); i++) {
            if (boxes.get(i).contains(at[0] / picture.getIntrinsicWidth(), at[1] / picture.getIntrinsicHeight())) {
                return i;
            }
        }
        return -1;
    }

    /** Draws the picture over the box, cut to its shape from the middle, with rounded corners. */
    public static void drawCentreCrop(Canvas canvas, Bitmap bitmap, RectF box, float corner) {
        float scale = Math.max(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
        int width = Math.round(box.width() / scale);
        int height = Math.round(box.height() / scale);
        int left = (bitmap.getWidth() - width) / 2;
        int top = (bitmap.getHeight() - height) / 2;
        Path shape = new Path();
        shape.addRoundRect(box, corner, corner, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(shape);
        canvas.drawBitmap(bitmap, new Rect(left, top, left + width, top + height), box, null);
        canvas.restore();
    }
}
