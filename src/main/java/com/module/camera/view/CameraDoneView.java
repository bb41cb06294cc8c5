package com.module.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

/**
 * The photo just taken, over the preview, with share, edit and retake.
 */
public class CameraDoneView extends FrameLayout implements View.OnClickListener {

    public interface Callback {
        void onShare(Bitmap data);

        void onEdit(Bitmap data);

        void onDoneClicked(CameraDoneView doneView);
    }

    private ImageView pictureView;
    private Bitmap picture;
    private Callback callback;

    public CameraDoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pictureView = findViewById(R.id.camera_done_image);
        findViewById(R.id.camera_done_share).setOnClickListener(this);
        findViewById(R.id.camera_done_edit).setOnClickListener(this);
        findViewById(R.id.camera_done_retake).setOnClickListener(this);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Shows the photo; may be called from any thread. */
    public void showPicture(final Bitmap bitmap, int rotation) {
        post(new Runnable() {
            @Override
            public void run() {
                picture = bitmap;
                pictureView.setImageBitmap(bitmap);
                setVisibility(VISIBLE);
            }
        });
    }

    /** Back to the preview. */
    public void reset() {
        picture = null;
        pictureView.setImageBitmap(null);
        setVisibility(GONE);
    }

    /** Nothing of the done view runs while the screen is away. */
    public void onPause() {
    }

    public void onResume() {
    }

    /** The photo is handed on at once, so the view is never busy. */
    public boolean isBusy() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (callback == null || picture == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.camera_done_share) {
            callback.onShare(picture);
        } else if (id == R.id.camera_done_edit) {
            callback.onEdit(picture);
        } else if (id == R.id.camera_done_retake) {
            callback.onDoneClicked(this);
        }
    }
}
