package com.module.main.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.module.store.activity.StoreActivity;

/**
 * The home: the face banner and a button for each function of the app.
 */
public class MainActivity extends AppCompatActivity {

    /** No ad service runs here, so the screens load and show none. */
    public static boolean isAdEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.home_store).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreActivity.start(MainActivity.this, StoreActivity.EnterStoreType.HOME, 0);
            }
        });
    }
}
