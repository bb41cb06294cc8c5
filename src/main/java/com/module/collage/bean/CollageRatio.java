package com.module.collage.bean;

import camera.photo.beauty.editor.R;

/** A collage's shape: its width over its height, with the icon and name of its button. */
public class CollageRatio {

    public final float ratio;
    public final int iconRes;
    public final int textRes;

    private CollageRatio(float ratio, int iconRes, int textRes) {
        this.ratio = ratio;
        this.iconRes = iconRes;
        this.textRes = textRes;
    }

    /** The shapes that the ratio button cycles through, the square first. */
    public static class Presets {
        public static final CollageRatio DEFAULT = new CollageRatio(1f, R.drawable.icon_ratio_1_1, R.string.collage_ratio_1_1);
        public static final CollageRatio PORTRAIT = new CollageRatio(3f / 4f, R.drawable.icon_ratio_3_4, R.string.collage_ratio_3_4);
        public static final CollageRatio LANDSCAPE = new CollageRatio(4f / 3f, R.drawable.icon_ratio_4_3, R.string.collage_ratio_4_3);
        public static final CollageRatio STORY = new CollageRatio(9f / 16f, R.drawable.icon_ratio_9_16, R.string.collage_ratio_9_16);
        static final CollageRatio[] ALL = {DEFAULT, PORTRAIT, LANDSCAPE, STORY};
    }

    /** The shape after this one, back to the first after the last. */
    public static CollageRatio next(CollageRatio current) {
        for (int i = 0; i < Presets.ALL.length; i++) {
            if (Presets.ALL[i] == current) {
                return Presets.ALL[(i + 1) % Presets.ALL.length];
            }
        }
        return Presets.DEFAULT;
    }
}
