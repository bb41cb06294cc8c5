package com.module.camera.view;

/**
 * What the panel's background tells its panel: a mode change has started (onPanelReset) and the
 * size mode it has moved to. The normal panel takes the mode as setModeIndex, the face panel as
 * setPanelColorMode: each name leads to the other's unless overridden.
 */
public interface PanelCallback {

    default void onPanelReset() {
    }

    default void setModeIndex(int modeIndex) {
        setPanelColorMode(modeIndex);
    }

    default void setPanelColorMode(int colorMode) {
    }
}
