/*
 * Holds one selectable option: a string key that identifies it, resource ids for the icon shown
 * when the option is selected and when it is not, and its label text.
 */
package com.module.face.bean;

public class FaceOptionItem {

  private String key;
  private boolean selected;
  private int selectedIcon;
  private int originalIcon;
  private int textRes;

  public FaceOptionItem(String key, boolean selected, int selectedIcon,
      int originalIcon, int textRes) {
    this.key = key;
    this.selected = selected;
    this.selectedIcon = selectedIcon;
    this.originalIcon = originalIcon;
    this.textRes = textRes;
  }

  public String getKey() {
    return key;
  }

  public int getSelectedIcon() {
    return selectedIcon;
  }

  public int getOriginalIcon() {
    return originalIcon;
  }

  /**
   * The unselected icon and label can be replaced after construction; GenderBarViewFace does this
   * when the gender is switched between female and male.
   */
  public void setOriginalIcon(int originalIcon) {
    this.originalIcon = originalIcon;
  }

  public int getTextRes() {
    return textRes;
  }

  public void setTextRes(int textRes) {
    this.textRes = textRes;
  }
}
