/*
 * Receives a saved picture as a MediaBean in its Intent, decodes it for display and, on the share
 * button, hands its URI to the system chooser with read permission. The Companion builds that
 * Intent, or first saves a bitmap through MediaStoreHelper and opens the screen only when saving
 * returned a MediaBean. The back and home buttons and the system back all go through
 * onBackPressed.
 */
package com.module.share.controller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.library.base.BaseActivity;
import com.library.utils.BitmapUtils;
import com.module.edit.bean.MediaBean;
import com.module.main.controller.MainActivity;

import unnamed.Analytics;
import unnamed.MediaStoreHelper;

/**
 * Shows a saved picture and shares it through the apps of the phone. Back and home lead to the
 * home screen.
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra keys written by the Companion's starters and read in onCreate and onClick; both sides
     * must use the same keys.
     */
    private static final String KEY_MEDIA = "key_media";
    private static final String KEY_FROM_PAGE = "key_from_page";
    private static final String KEY_INTENT_FROM = "key_intent_from";

    /** How the screens open this one. */
    public static final class Companion {

        /** fromPage tells, for the reports, which screen saved the picture. */
        public static void start(Activity activity, MediaBean media, int fromPage, IntentFrom from) {
            Intent intent = new Intent(activity, ShareActivity.class);
            intent.putExtra(KEY_MEDIA, media);
            intent.putExtra(KEY_FROM_PAGE, fromPage);
            // A null origin is stored as NORMAL, so the extra is always present.
            intent.putExtra(KEY_INTENT_FROM, from == null ? IntentFrom.NORMAL : from);
            activity.startActivity(intent);
        }

        /** Saves the picture into the phone's gallery and shares it; false, with a toast, when it can't be saved. */
        public static boolean saveAndStart(Activity activity, Bitmap picture, int fromPage, IntentFrom from) {
            MediaBean media = MediaStoreHelper.saveImage(activity, picture);
            // A null result means the save failed, and in that case the share screen is not
            // opened.
            if (media == null) {
                Toast.makeText(activity, R.string.edit_save_failed, Toast.LENGTH_SHORT).show();
                return false;
            }
            start(activity, media, fromPage, from);
            return true;
        }
    }

    private MediaBean media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        media = getIntent().getParcelableExtra(KEY_MEDIA);
        // With no picture there is nothing to show or share, so the screen closes before any view
        // or click listener is bound.
        if (media == null) {
            finish();
            return;
        }
        ImageView picture = findViewById(R.id.share_image);
        // The content URI is decoded with its MIME type when present; only when it is absent is
        // the file path decoded instead.
        picture.setImageBitmap(media.uri != null
                ? BitmapUtils.decodeBitmap(this, media.uri, media.mimeType)
                : BitmapFactory.decodeFile(media.path));
        findViewById(R.id.share_back).setOnClickListener(this);
        findViewById(R.id.share_home).setOnClickListener(this);
        findViewById(R.id.share_button).setOnClickListener(this);
    }

    @Override
    public String getPageName() {
        return "share";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.share_button) {
            // The saving screen's number is reported; it is 0 when the extra was never set.
            Analytics.event("share_c").put("eb_key1", getIntent().getIntExtra(KEY_FROM_PAGE, 0)).send();
            // The type falls back to image/jpeg when the MIME type is unknown, and the read grant
            // lets the chosen app open the URI.
            Intent send = new Intent(Intent.ACTION_SEND)
                    .setType(media.mimeType != null ? media.mimeType : "image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, media.uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.share_to)));
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // FLAG_ACTIVITY_CLEAR_TOP closes the screens that sit above an existing home screen in the
        // task, so the editing screens behind this one do not stay open; this screen is finished
        // as well.
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
