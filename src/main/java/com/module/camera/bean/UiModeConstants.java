/*
 * The three UI mode ids: 0, 1 and 2.
 */
package com.module.camera.bean;

public interface UiModeConstants {

    int[] modeIds = new int[]{0, 1, 2};

}
