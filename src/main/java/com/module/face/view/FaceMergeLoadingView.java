/*
 * Shows a looping Lottie animation from an inflated layout and runs it only while this view is
 * visible and attached. A change in this view's own visibility starts or cancels the animation.
 * Attaching starts it if the view is visible, and detaching always cancels it, so it does not keep
 * running off screen.
 */
package com.module.face.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import camera.photo.beauty.editor.R;

import com.airbnb.lottie.LottieAnimationView;

public class FaceMergeLoadingView extends FrameLayout {

  private LottieAnimationView animationView;

  public FaceMergeLoadingView(Context context) {
    this(context, null);
  }

  public FaceMergeLoadingView(Context context,
      AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FaceMergeLoadingView(Context context,
      AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    LayoutInflater.from(context).inflate(R.layout.view_face_loading, this, true);
    animationView = findViewById(R.id.view_merge_animate);
    animationView.loop(true);
  }

  @Override
  protected void onVisibilityChanged(View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    // Ancestors' visibility changes also arrive here, with changedView set to them, and are
    // ignored.
    if (changedView == this && animationView != null) {
      if (visibility == VISIBLE) {
        // This avoids calling playAnimation again while the animation is already running.
        if(!animationView.isAnimating()) {
          animationView.playAnimation();
        }
      } else {
        animationView.cancelAnimation();
      }
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (this.getVisibility() == View.VISIBLE) {
      animationView.playAnimation();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    animationView.cancelAnimation();
  }
}
