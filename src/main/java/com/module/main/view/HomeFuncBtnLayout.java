/*
 * Forces this linear layout's width to a fixed share of the screen width, while the height follows
 * the parent's spec.
 */
package com.module.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.ScreenUtils;

public class HomeFuncBtnLayout extends LinearLayout {

  public HomeFuncBtnLayout(Context context) {
    this(context, null);
  }

  public HomeFuncBtnLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HomeFuncBtnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Example: with a screen width of 1080 the width is 246 px (246.24 truncated), whatever the
    // parent offers.
    int width = (int) (ScreenUtils.screenWidth * 0.228f);
    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
