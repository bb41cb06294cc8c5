/*
 * Shows the three camera settings as CameraSettings currently holds them and writes each change
 * straight back to CameraSettings the moment the user flips a switch or picks a quality; the
 * screen keeps no copy of its own.
 */
package com.module.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;

import camera.photo.beauty.editor.R;

import com.library.base.BaseActivity;

import unnamed.CameraSettings;

/**
 * The camera's settings: the preview without filters, the front camera's photos mirrored, the
 * photos' quality. The camera reads them when it opens and when it takes a photo.
 */
public class SettingActivity extends BaseActivity {

    /**
     * The two values written back for the quality choice; any stored quality of 95 or more shows
     * as high and anything lower as normal, so a stored 90 shows the normal button and stays 90
     * until the user changes the choice.
     */
    private static final int QUALITY_HIGH = 95;
    private static final int QUALITY_NORMAL = 80;

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Switch surface = findViewById(R.id.setting_surface_preview);
        // The stored state is applied before the listener is attached, so showing it writes
        // nothing back; the mirror switch and the quality group keep the same order.
        surface.setChecked(CameraSettings.isSurfacePreview());
        surface.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                CameraSettings.setSurfacePreview(checked);
            }
        });
        Switch mirror = findViewById(R.id.setting_mirror);
        mirror.setChecked(CameraSettings.isMirrorEnabled());
        mirror.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                CameraSettings.setMirrorEnabled(checked);
            }
        });
        RadioGroup quality = findViewById(R.id.setting_quality);
        // The stored quality is a number, so the buttons show which side of the threshold it falls
        // on rather than an exact match.
        quality.check(CameraSettings.getPictureQuality() >= QUALITY_HIGH
                ? R.id.setting_quality_high : R.id.setting_quality_normal);
        quality.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than the high button maps to the normal value.
                CameraSettings.setPictureQuality(checkedId == R.id.setting_quality_high ? QUALITY_HIGH : QUALITY_NORMAL);
            }
        });
    }

    @Override
    public String getPageName() {
        return "setting";
    }
}
