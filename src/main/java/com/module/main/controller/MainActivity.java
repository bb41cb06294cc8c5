package com.module.main.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.camera.controller.CameraPreviewActivity;
import com.module.edit.bean.MediaBean;
import com.module.gallery.controller.GalleryActivity;
import com.module.store.activity.StoreActivity;

import java.util.ArrayList;

/**
 * The home: the face banner and a button for each function of the app.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /** No ad service runs here, so the screens load and show none. */
    public static boolean isAdEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        int[] buttons = {R.id.home_camera, R.id.home_face, R.id.home_photos, R.id.home_edit,
                R.id.home_collage, R.id.home_store};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.home_camera) {
            CameraPreviewActivity.start(this);
        } else if (id == R.id.home_face) {
            // UI mode 1 is the face camera.
            CameraPreviewActivity.start(this, null, 1, false);
        } else if (id == R.id.home_photos) {
            GalleryActivity.launch(this, false);
        } else if (id == R.id.home_edit) {
            // Edit mode with no function opened at first (0 is no bar's id).
            GalleryActivity.launchWithEditFunc(this, 0);
        } else if (id == R.id.home_collage) {
            GalleryActivity.launchCollage(this, new ArrayList<MediaBean>());
        } else {
            StoreActivity.start(this, StoreActivity.EnterStoreType.HOME, 0);
        }
    }
}
