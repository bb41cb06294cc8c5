package com.module.main.controller;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import camera.photo.beauty.editor.R;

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
    }
}
