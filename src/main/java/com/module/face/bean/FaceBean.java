package com.module.face.bean;

/**
 * One option of a face bar: its result key, whether it is chosen, and the resource ids of its
 * chosen icon, resting icon and label.
 */
public class FaceBean {

    private final String key;
    private boolean selected;
    private final int selectedRes;
    private final int normalRes;
    private final int labelRes;

    public FaceBean(String key, boolean selected, int selectedRes, int normalRes, int labelRes) {
        this.key = key;
        this.selected = selected;
        this.selectedRes = selectedRes;
        this.normalRes = normalRes;
        this.labelRes = labelRes;
    }

    public String getKey() {
        return key;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedRes() {
        return selectedRes;
    }

    public int getNormalRes() {
        return normalRes;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
