/*
 * Connects a back button and a save button, found after inflation, to one
 * OnEditTopBarClickListener, passing index 0 for back and 1 for save. Clicks are dropped while no
 * listener is set. setSaveViewEnabled both disables the save button and dims it to half opacity,
 * so its look matches whether it takes clicks.
 */
package com.module.face.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import camera.photo.beauty.editor.R;

public class GrowTopBarView extends ConstraintLayout
    implements View.OnClickListener {

  private ImageView backView;
  private ImageView saveView;

  private OnEditTopBarClickListener listener;

  public GrowTopBarView(Context context) {
    this(context, null);
  }

  public GrowTopBarView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public GrowTopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    // These ids must exist among the inflated children; onFinishInflate is the earliest point
    // where they can be found.
    backView = findViewById(R.id.edit_top_bar_back);
    saveView = findViewById(R.id.edit_top_bar_save);

    backView.setOnClickListener(this);
    saveView.setOnClickListener(this);
  }

  public void setOnEditTopBarClickListener(OnEditTopBarClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void onClick(View v) {
    if(listener == null) {
      return;
    }

    if(v == backView) {
      listener.onTopBarClick(v, 0);
    } else if(v == saveView) {
      listener.onTopBarClick(v, 1);
    }
  }

  /**
   * This must be called after inflation, because saveView is null before onFinishInflate.
   */
  public void setSaveViewEnabled(boolean enabled) {
    saveView.setEnabled(enabled);
    saveView.setAlpha(enabled ? 1.0f : 0.5f);
  }

  public interface OnEditTopBarClickListener {
    void onTopBarClick(View v, int index);
  }
}
