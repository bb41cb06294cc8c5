/*
 * Shows one picture full screen in a zoomable PhotoView. If no MediaBean is given, the picture is
 * the newest one in the gallery. When there is nothing to show or decoding fails, an empty-state
 * view appears instead. Back simply finishes.
 */
package com.module.edit.controller;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.library.base.BaseActivity;
import com.library.photoview.PhotoView;
import com.library.utils.BitmapUtils;
import com.module.edit.bean.MediaBean;

/**
 * A picture full screen, to zoom; with no picture given, the newest one of the phone's gallery.
 */
public class PicturePreviewActivity extends BaseActivity {

    private static final String KEY_MEDIA = "key_media";

    /** preChecked tells whether the gallery had the picture chosen; the preview is the same. */
    public static void start(Context context, MediaBean media, boolean preChecked) {
        Intent intent = new Intent(context, PicturePreviewActivity.class);
        intent.putExtra(KEY_MEDIA, media);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_preview);
        findViewById(R.id.preview_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        MediaBean media = getIntent().getParcelableExtra(KEY_MEDIA);
        // Without a MediaBean, the gallery's newest picture is used. That may be null when the
        // gallery is empty.
        Uri uri = media != null ? media.uri : newestPicture();
        Bitmap picture = uri == null ? null
                : BitmapUtils.decodeBitmap(this, uri, media != null ? media.mimeType : null);
        // The empty view covers both the no-picture case and a failed decode.
        findViewById(R.id.preview_empty).setVisibility(picture == null ? View.VISIBLE : View.GONE);
        ((PhotoView) findViewById(R.id.preview_image)).setImageBitmap(picture);
    }

    @Override
    public String getPageName() {
        return "preview";
    }

    private Uri newestPicture() {
        // Only the id column is read, sorted newest first by date taken. Try-with-resources closes
        // the cursor on every path.
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                // The first row's id is appended to the images content uri to form that picture's
                // uri.
                return Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
            }
        }
        // Reached when the query returns no cursor or no rows.
        return null;
    }
}
