package com.module.edit.controller;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.library.utils.AppPreferences;

import camera.photo.beauty.editor.R;

/**
 * The one-time tips of the camera and the editor: each tip shows once, the first time its screen
 * asks for it.
 */
public class EditHelper {

    /** The camera's tip: tap to focus. */
    public static final int TIP_CAMERA_FOCUS = 6;

    private final Context context;

    /** anchor: the view that the tips point at by default; none is given, and each tip names one. */
    public EditHelper(Context context, View anchor) {
        this.context = context;
    }

    /** Shows the tip once, over the anchor; a tip with no text shows nothing. */
    public void showTip(int tip, View anchor) {
        String key = "edit_tip_shown_" + tip;
        if (tip != TIP_CAMERA_FOCUS || AppPreferences.getBoolean(context, key)) {
            return;
        }
        AppPreferences.putBoolean(context, key, true);
        Toast.makeText(anchor.getContext(), R.string.tip_camera_focus, Toast.LENGTH_LONG).show();
    }
}
