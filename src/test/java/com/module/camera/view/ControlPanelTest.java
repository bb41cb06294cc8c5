package com.module.camera.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;

import com.library.gpuimage.GPUImageFilter;
import com.module.edit.bean.MediaBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import camera.photo.beauty.editor.R;
import unnamed.CameraSettings;
import unnamed.ControlKeys;
import unnamed.LookupFilterGroup;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelTest {

    private final List<String> heard = new ArrayList<>();

    private ControlPanelView open() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ControlPanelView panel = (ControlPanelView) LayoutInflater.from(activity)
                .inflate(R.layout.view_camera_control_panel, null);
        activity.setContentView(panel);
        panel.setOnControlListener(new ControlPanelView.ControlListener() {
            @Override public void onFlashModeChanged(String flashMode) { heard.add("flash " + flashMode); }
            @Override public void onItemPicked(LookupFilterGroup group, boolean clear) { }
            @Override public void onClose() { heard.add("close"); }
            @Override public void onSizeModeChanged(int modeIndex) { heard.add("size " + modeIndex); }
            @Override public void onTakePhoto() { heard.add("photo"); }
            @Override public boolean isFrontCamera() { return false; }
            @Override public void onCameraSwitched() { }
            @Override public void onRotateCamera() { }
            @Override public void onBeautyLevelChanged(int level) { heard.add("beauty " + level); }
            @Override public void onFilterSelected(GPUImageFilter filter) { }
            @Override public void onMediaSelected(MediaBean mediaBean) { }
        });
        ShadowLooper.idleMainLooper();
        return panel;
    }

    @Test
    public void theShutterWaitsForTheTimerWhileOnlyCloseIsTaken() {
        CameraSettings.setTimerMode(ControlKeys.TIMER_3S.getIndex());
        ControlPanelView panel = open();
        panel.findViewById(R.id.ibtn_take_photo).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(heard.contains("photo"));
        panel.findViewById(R.id.ibtn_flash).performClick();
        assertFalse("no flash change while counting down", heard.contains("flash on"));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(List.of("photo"), heard);
    }

    @Test
    public void sizeFlashAndPanelsFollowTheButtonsAndBackClosesAPanel() {
        CameraSettings.setTimerMode(ControlKeys.TIMER_OFF.getIndex());
        CameraSettings.setSizeMode(0);
        CameraSettings.setFlashMode(0);
        ControlPanelView panel = open();
        panel.findViewById(R.id.ibtn_size_mode).performClick();
        ShadowLooper.idleMainLooper();
        panel.findViewById(R.id.ibtn_flash).performClick();
        assertEquals(1, CameraSettings.getSizeMode());
        assertEquals(List.of("size 1", "flash on"), heard);

        panel.findViewById(R.id.ibtn_beauty).performClick();
        ((android.view.ViewGroup) panel.findViewById(R.id.panel_beauty_view)).getChildAt(3).performClick();
        assertTrue(heard.contains("beauty 3"));
        assertTrue(panel.closeOpenPanel());
        assertFalse(panel.closeOpenPanel());
    }
}
