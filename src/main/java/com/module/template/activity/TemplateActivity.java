/*
 * Shows a template's frame with the chosen photos drawn under it, one photo a slot, and lets a
 * tapped slot take a different photo. onCreate reads the template package name and the photo list
 * from the intent, loads the frame and decodes each photo, then compose draws them all into
 * result. A touch listener records where the finger went down before the click fires; changePhoto
 * turns that point into a slot index kept in changing, and onActivityResult puts the new photo in
 * that slot and composes again. The top bar's second action hands result to the share screen.
 */
package com.module.template.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.library.base.BaseActivity;
import com.library.utils.BitmapUtils;
import com.module.db.TemplateEntity;
import com.module.edit.bean.MediaBean;
import com.module.edit.view.EditTopBarView;
import com.module.gallery.controller.GalleryActivity;
import com.module.share.controller.IntentFrom;
import com.module.share.controller.ShareActivity;
import com.module.store.LocalResManager;

import java.util.ArrayList;
import java.util.List;

import camera.photo.beauty.editor.R;
import unnamed.TemplateResourceItem;

/**
 * A template package's frame with the chosen photos in its slots, one photo a slot; saved into the
 * phone's gallery, then shared.
 */
public class TemplateActivity extends BaseActivity implements EditTopBarView.ClickListener {

    /**
     * Intent extra keys written by start and read by onCreate, so both sides must use these same
     * strings.
     */
    private static final String KEY_MEDIA = "select_path_list";
    private static final String KEY_PKG_NAME = "data_template_pkg_name";
    /** The smallest width of the saved picture, in pixels. */
    private static final int WIDTH = 1080;
    /**
     * Matched in onActivityResult so that only the gallery's answer replaces a slot's photo.
     */
    private static final int REQUEST_CHANGE = 1;

    /**
     * media must hold as many photos as the template has slots, or onCreate closes the screen at
     * once.
     */
    public static void start(Activity activity, ArrayList<MediaBean> media, String templatePkgName) {
        Intent intent = new Intent(activity, TemplateActivity.class);
        intent.putParcelableArrayListExtra(KEY_MEDIA, media);
        intent.putExtra(KEY_PKG_NAME, templatePkgName);
        activity.startActivity(intent);
    }

    /**
     * Decoded photos in slot order: index i is drawn into slot i by compose and replaced at index
     * changing by onActivityResult.
     */
    private final List<Bitmap> photos = new ArrayList<>();
    private TemplateResourceItem template;
    private Bitmap frame;
    private Bitmap result;
    private ImageView resultView;
    /** Where the finger last touched the picture, and the slot whose photo is being changed. */
    private float[] touched = new float[2];
    /**
     * -1 means no slot is being changed; after the gallery returns it still holds the last tapped
     * slot.
     */
    private int changing = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TemplateEntity entity = LocalResManager.getInstance()
                .findTemplate(getIntent().getStringExtra(KEY_PKG_NAME));
        ArrayList<MediaBean> media = getIntent().getParcelableArrayListExtra(KEY_MEDIA);
        template = entity == null ? null : entity.getTemplateInfo();
        frame = template == null ? null : BitmapUtils.loadBitmap(template.getAssets(), TemplateResourceItem.FRAME_ASSET);
        // Checking frame first also covers a missing template, so getPhotoCount is only reached
        // when template is set; a count mismatch must stop here, because compose reads photos by
        // slot index.
        if (frame == null || media == null || media.size() != template.getPhotoCount()) {
            finish();
            return;
        }
        // compose skips any null entry, so a slot whose photo is null shows only the frame.
        for (MediaBean bean : media) {
            photos.add(BitmapUtils.decodeBitmap(this, bean.uri, bean.mimeType));
        }
        setContentView(R.layout.activity_template);
        ((EditTopBarView) findViewById(R.id.edit_top_bar)).setOnEditTopBarClickListener(this);
        resultView = findViewById(R.id.template_image);
        resultView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the last touch point in the view's coordinates for changePhoto; returning
                // false lets the event go on to the click listener, which fires after this.
                touched = new float[]{event.getX(), event.getY()};
                return false;
            }
        });
        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePhoto();
            }
        });
        compose();
    }

    /** A tapped slot gets another photo from the gallery. */
    private void changePhoto() {
        // The slot found at the last touch point; a negative value opens no gallery.
        changing = BitmapUtils.boxAt(resultView, touched[0], touched[1], template.getSlots());
        if (changing >= 0) {
            GalleryActivity.launchForTemplateChange(this, REQUEST_CHANGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves bean null, and then no photo changes.
        MediaBean bean = resultCode == RESULT_OK && data != null ? data.<MediaBean>getParcelableExtra("change_media_bean") : null;
        if (requestCode == REQUEST_CHANGE && bean != null && changing >= 0) {
            photos.set(changing, BitmapUtils.decodeBitmap(this, bean.uri, bean.mimeType));
            compose();
        }
    }

    @Override
    public String getPageName() {
        return "template";
    }

    /** Each photo in its slot, the frame over them all, at least WIDTH pixels wide. */
    private void compose() {
        // Scales up, never down, so the picture is at least WIDTH wide: a 540 x 720 frame gives
        // scale 2 and a 1080 x 1440 result, while a 2000 px wide frame keeps scale 1 and its own
        // size.
        float scale = Math.max(1f, WIDTH / (float) frame.getWidth());
        int width = Math.round(frame.getWidth() * scale);
        int height = Math.round(frame.getHeight() * scale);
        result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Slot edges are fractions of the picture, multiplied by width and height below; a slot
        // with left 0.5 on a 1080 wide result starts at x 540.
        List<RectF> slots = template.getSlots();
        for (int i = 0; i < slots.size(); i++) {
            RectF slot = slots.get(i);
            if (photos.get(i) != null) {
                BitmapUtils.drawCentreCrop(canvas, photos.get(i), new RectF(slot.left * width,
                        slot.top * height, slot.right * width, slot.bottom * height), 0);
            }
        }
        // Drawn last, over the photos and stretched to the whole result, so the photos show only
        // where the frame lets them through.
        canvas.drawBitmap(frame, null, new RectF(0, 0, width, height), null);
        resultView.setImageBitmap(result);
    }

    @Override
    public void onTopBarClick(View v, int which) {
        // 0 is the back action; any other value saves and shares the current result.
        if (which == 0) {
            onBackPressed();
            return;
        }
        ShareActivity.Companion.saveAndStart(this, result, 4, IntentFrom.NORMAL);
    }
}
