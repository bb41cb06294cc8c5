/*
 * Shows a banner picture with a looping Lottie animation at its bottom-right and a small badge
 * image at its bottom-left, all clipped to one rounded rectangle. initViews builds the three
 * children once, and dispatchDraw clips them together on every frame. The radius field is shared
 * by the image's own rounding and that clip, so setImageRadius changes both. Visibility changes
 * start or stop the animation through setAnimationPlaying, which also hides the animation while it
 * is stopped.
 */
package com.module.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import camera.photo.beauty.editor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.library.utils.DisplayUtils;
import com.module.AppApplication;

import unnamed.ScreenUtils;

public class AnimateBannerShadowView extends RelativeLayout {

    private RoundImageView roundImage;
    private LottieAnimationView lottieView;
    private ImageView cornerImage;
    private Bitmap shadowBitmap;
    /**
     * Corner radius in pixels, used by the image child and by the clip in dispatchDraw; at its
     * starting value of 0 both stay square until setImageRadius is called.
     */
    private int radius = 0;

    private boolean ready = false;


    /**
     * Horizontal insets for the clip: dispatchDraw cuts this much off each side of whatever the
     * children draw.
     */
    private static final int insetLeft= DisplayUtils.dp2px(AppApplication.getAppContext(),10);
    private static final int insetRight= DisplayUtils.dp2px(AppApplication.getAppContext(),10);
    private static final int insetTop= DisplayUtils.dp2px(AppApplication.getAppContext(),0);
    private static final int insetBottom= DisplayUtils.dp2px(AppApplication.getAppContext(),31.3f);

    public AnimateBannerShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnimateBannerShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);

        // Children are added in drawing order: the full-size image first, then the animation, then
        // the badge on top of both.
        roundImage = new RoundImageView(context);
        // The grey backdrop shows behind the default artwork until setImageBitmap or
        // setImageResource clears it.
        roundImage.setBackgroundColor(0xffe5e5e5);
        roundImage.setImageResource(R.drawable.bg_face_banner);
        roundImage.setRadius(radius);
        LayoutParams layoutParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(roundImage, layoutParams);

        lottieView = new LottieAnimationView(getContext());
        LayoutParams lottieParams = new LayoutParams(
                ScreenUtils.dpToPx(350),
                ScreenUtils.dpToPx(286));
        // 放到右下角
        lottieParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lottieParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The negative margin pushes the 350 x 286 dp animation 30 dp past the right edge, and the
        // clip ends 10 dp inside that edge, so about 40 dp of its right side is never visible.
        lottieParams.rightMargin = -ScreenUtils.dpToPx(30);
        lottieView.setAnimation("lottie/home_banner.json");
        // Looped, so once started the animation keeps running until setAnimationPlaying cancels
        // it.
        lottieView.loop(true);
        addView(lottieView, lottieParams);
        lottieView.setVisibility(VISIBLE);

        cornerImage = new ImageView(context);
        cornerImage.setImageResource(R.drawable.bg_face_banner_lb);
        LayoutParams cornerParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The badge sits 5 dp in from the left and flush with the bottom.
        int margin = ScreenUtils.dpToPx(5);
        cornerParams.leftMargin = margin;
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cornerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(cornerImage, cornerParams);


        shadowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_banner_shadow);
    }

    private RectF bounds = new RectF();
    private Path clipPath = new Path();
    private RectF clipBounds = new RectF();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Nothing is drawn before layout has given a size, so a clip of zero area is never built.
        if (getWidth() == 0 || getHeight() == 0)
            return;

        // The path is rebuilt each frame so it follows the current size and radius; reset keeps it
        // from piling up one rectangle per frame.
        clipPath.reset();
        // Example: at 3 px per dp and width 1080, the clip runs from x=30 to x=1050 over the full
        // height.
        clipBounds.set(insetLeft, 0, getWidth() - insetRight, getHeight());
        clipPath.addRoundRect(clipBounds, radius, radius, Path.Direction.CW);
        clipPath.close();
        // Clipping before super.dispatchDraw applies the rounded shape to every child at once,
        // including the animation that hangs past the right edge.
        canvas.clipPath(clipPath);
        super.dispatchDraw(canvas);
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Clearing the grey backdrop and switching to center-crop makes the new image fill the
        // whole area, cropping whichever side overflows.
        roundImage.setBackgroundColor(Color.TRANSPARENT);
        roundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundImage.setImageBitmap(bitmap);
        invalidate();
    }

    /**
     * Same steps as setImageBitmap, for a drawable resource.
     */
    public void setImageResource(int resId) {
        roundImage.setBackgroundColor(Color.TRANSPARENT);
        roundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundImage.setImageResource(resId);
        invalidate();
    }

    /**
     * Updates both the child's rounding and the radius dispatchDraw uses for the clip; invalidate
     * redraws with the new clip.
     */
    public void setImageRadius(int radius) {
        this.radius = radius;
        roundImage.setRadius(this.radius);
        invalidate();
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        // This is called for changes on this view or on an ancestor; changedView is not checked,
        // so any change away from VISIBLE stops the animation.
        super.onVisibilityChanged(changedView, visibility);
        // 控件显示出来的时候播放,隐藏的时候停止
        if (lottieView != null) {
            if (visibility == View.VISIBLE) {
                setAnimationPlaying(true);
            } else {
                setAnimationPlaying(false);
            }
        }
    }

    /**
     * Stopping cancels the animation and sets it GONE, and starting first makes it VISIBLE again,
     * so a stop followed by a start restores it. playAnimation is skipped while the loop is
     * already running.
     */
    public void setAnimationPlaying(boolean isPlaying) {
        if (lottieView != null) {
            if (lottieView.getVisibility() != VISIBLE) {
                lottieView.setVisibility(VISIBLE);
            }
            if (isPlaying) {
                if (!lottieView.isAnimating()) {
                    lottieView.playAnimation();
                }
            } else {
                lottieView.cancelAnimation();
                lottieView.setVisibility(GONE);
            }
        }
    }
}
