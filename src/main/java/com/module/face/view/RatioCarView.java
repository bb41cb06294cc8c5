/*
 * A CardView that can force its measured size to a fixed width-to-height ratio read from XML
 * attributes. In mode 1 it keeps the width from the parent and derives the height from it; in mode
 * 2 it keeps the height and derives the width. In both modes the two sides are then passed on as
 * exact sizes.
 */
package com.module.face.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;

import camera.photo.beauty.editor.R;

public class RatioCarView extends CardView {

  private float ratioWidth, ratioHeight;
  private boolean ratioValid;
  private int MODE_WIDTH = 1, MODE_HEIGHT = 2;
  private int ratioMode = -1;

  /**
   * This constructor reads no attributes, so ratioValid stays false and CardView measures
   * normally.
   */
  public RatioCarView(Context context) {
    super(context);
  }

  public RatioCarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    readAttributes(attrs);
  }

  public RatioCarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  private void readAttributes(AttributeSet attrs) {
    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RatioCarView);
    ratioWidth = ta.getFloat(R.styleable.RatioCarView_ratio_width, -1);
    ratioHeight = ta.getFloat(R.styleable.RatioCarView_ratio_height, -1);
    ratioMode = ta.getInt(R.styleable.RatioCarView_ratio_mode, -1);
    // Any missing attribute keeps its -1 default, which turns ratio sizing off.
    ratioValid = ratioWidth > 0 && ratioHeight > 0 && ratioMode > 0;
    ta.recycle();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // A positive mode other than 1 or 2 also passes this check, and it passes the incoming sizes
    // back unchanged as exact sizes.
    if (ratioValid) {
      float width = View.MeasureSpec.getSize(widthMeasureSpec);
      float height = View.MeasureSpec.getSize(heightMeasureSpec);
      if (ratioMode == MODE_WIDTH) {
        // For example, ratioWidth 4, ratioHeight 3 and width 300 give a height of 225.
        height = (ratioHeight * width / ratioWidth);
      } else if (ratioMode == MODE_HEIGHT) {
        // For example, ratioWidth 16, ratioHeight 9 and a height of 180 give a width of 320.
        width = (ratioWidth * height / ratioHeight);
      }
      // Casting to int truncates, so a derived size of 224.6 becomes 224.
      super.onMeasure(
          MeasureSpec.makeMeasureSpec((int) width, View.MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec((int) height, View.MeasureSpec.EXACTLY));
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }
}
