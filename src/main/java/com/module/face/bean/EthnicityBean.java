package com.module.face.bean;

/**
 * One choice of the gender or ethnicity grid: its key, whether it is chosen, and the resource ids
 * of its picture and label.
 */
public class EthnicityBean {

    private final String key;
    private boolean selected;
    private final int bgRes;
    private final int labelRes;

    public EthnicityBean(String key, boolean selected, int bgRes, int labelRes) {
        this.key = key;
        this.selected = selected;
        this.bgRes = bgRes;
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

    public int getBgRes() {
        return bgRes;
    }

    public int getLabelRes() {
        return labelRes;
    }
}
