/*
 * Plays a video inside a rounded card inset within this layout, with an optional shadow strip
 * under it. initViews wraps a FrameVideoView in a CardView whose corners follow the radius field,
 * and starts playback once the player is prepared. onVisibilityChanged pauses the video as soon as
 * the view is hidden and resumes it after a delay when it is shown. dispatchDraw paints the shadow
 * into the bottom margin when showShadow is set, before the children.
 */
package com.module.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import camera.photo.beauty.editor.R;

import com.library.frameviedoview.FrameVideoView;
import com.library.frameviedoview.FrameVideoViewListener;
import com.library.utils.DisplayUtils;
import com.module.AppApplication;

public class HomeBannerVideoView extends RelativeLayout {

    private FrameVideoView videoView;
    private CardView cardView;
    private Bitmap shadowBitmap;
    private int radius = 0;
    private boolean showShadow=false;

    /**
     * The insets are the card's margins: 30 dp on each side and 31.3 dp at the bottom, which is
     * where the shadow strip goes.
     */
    private static final int insetLeft= DisplayUtils.dp2px(AppApplication.getAppContext(),30);
    private static final int insetRight= DisplayUtils.dp2px(AppApplication.getAppContext(),30);
    private static final int insetTop= DisplayUtils.dp2px(AppApplication.getAppContext(),0);
    private static final int insetBottom= DisplayUtils.dp2px(AppApplication.getAppContext(),31.3f);

    public HomeBannerVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBannerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);

        videoView = new FrameVideoView(context);

        videoView.setFrameVideoViewListener(new FrameVideoViewListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the player is prepared; a preparation failure is
                // ignored here.
                mp.start();
            }

            @Override
            public void onPrepareFailed(MediaPlayer mp, String s) {

            }


        });

        cardView = new CardView(getContext());
        // With elevation 0 the card casts no shadow of its own; it serves to round the corners of
        // the video inside it.
        cardView.setCardElevation(0);
        // The radius is still 0 at construction; setRadius changes it later.
        cardView.setRadius(radius);
        cardView.addView(videoView);
        LayoutParams layoutParams =
            new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.leftMargin=insetLeft;
        layoutParams.topMargin=insetTop;
        layoutParams.rightMargin=insetRight;
        layoutParams.bottomMargin=insetBottom;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(cardView, layoutParams);

        shadowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_banner_shadow);
    }
    /**
     * Forwards the scale type to the video view; the accepted values are defined by
     * FrameVideoView.
     */
    public void setViewScaleType(int type){
        if(null!=videoView) {
            videoView.setViewScaleType(type);
        }
    }


    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Exceptions from pausing or from scheduling the resume are printed instead of reaching
        // the caller.
        try{
            // 控件显示出来的时候播放,隐藏的时候停止
            if (visibility == View.VISIBLE) {
                // Resume runs 1000 ms after the view becomes visible, if it is still shown then.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(null!=videoView && isShown()) videoView.onResume();

                    }
                },1000);
            }else{
                // Pausing happens at once, with no delay, so hidden video stops immediately.
                if(null!=videoView) videoView.onPause();

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private RectF shadowRect = new RectF();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0)
            return;

        if(showShadow) {
            // Same strip as in the image banner, but with 30 dp side insets to match the card.
            shadowRect.set(insetLeft, getHeight() - insetBottom, getWidth() - insetRight, getHeight());
            new NinePatch(shadowBitmap, shadowBitmap.getNinePatchChunk(), null).draw(canvas, shadowRect);
        }

        // draw children
        super.dispatchDraw(canvas);
    }

    /**
     * Only the card's corners change; the radius field is also what the card got in initViews.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        if(null!=cardView) cardView.setRadius(this.radius);
    }
}
