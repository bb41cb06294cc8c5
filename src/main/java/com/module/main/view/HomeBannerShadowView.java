/*
 * Shows a rounded image inset inside this layout, with room under it for an optional stretched
 * shadow strip. initViews adds a single image child with fixed margins and decodes the shadow
 * bitmap once. dispatchDraw paints the shadow into the bottom margin only when showShadow is set,
 * then draws the child over it. The public setters swap the picture or corner radius on the child
 * and redraw.
 */
package com.module.main.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import camera.photo.beauty.editor.R;

import com.library.utils.DisplayUtils;
import com.module.AppApplication;

public class HomeBannerShadowView extends RelativeLayout {

    private RoundImageView roundImage;
    private Bitmap shadowBitmap;
    private int radius = 0;
    private boolean showShadow=false;

    /**
     * These insets become the image's margins, and dispatchDraw reuses them to place the shadow
     * strip inside the bottom margin.
     */
    private static final int insetLeft= DisplayUtils.dp2px(AppApplication.getAppContext(),10);
    private static final int insetRight= DisplayUtils.dp2px(AppApplication.getAppContext(),10);
    private static final int insetTop= DisplayUtils.dp2px(AppApplication.getAppContext(),0);
    private static final int insetBottom= DisplayUtils.dp2px(AppApplication.getAppContext(),31.3f);

    public HomeBannerShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeBannerShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);

        roundImage = new RoundImageView(context);
        // The placeholder icon is centered without scaling on a grey backdrop; the setters replace
        // both the backdrop and the scale type once real content arrives.
        roundImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        roundImage.setBackgroundColor(0xffe5e5e5);
        roundImage.setImageResource(R.drawable.icon_photo_default);
        roundImage.setRadius(radius);
        LayoutParams layoutParams =
            new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT plus margins, the image fills everything except 10 dp on each side and
        // 31.3 dp at the bottom.
        layoutParams.leftMargin=insetLeft;
        layoutParams.topMargin=insetTop;
        layoutParams.rightMargin=insetRight;
        layoutParams.bottomMargin=insetBottom;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(roundImage, layoutParams);

        shadowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.home_banner_shadow);
    }

    private RectF shadowRect = new RectF();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0)
            return;

        if(showShadow) {
            // The strip spans the bottom margin exactly: from 10 dp in on each side, from the
            // height minus 31.3 dp down to the bottom.
            shadowRect.set(insetLeft, getHeight() - insetBottom, getWidth() - insetRight, getHeight());
            // Drawn as a nine-patch so stretching it to the strip's width keeps its edges, and
            // drawn before super.dispatchDraw so the children sit above it.
            new NinePatch(shadowBitmap, shadowBitmap.getNinePatchChunk(), null).draw(canvas, shadowRect);
        }

        // draw children
        super.dispatchDraw(canvas);
    }

    /**
     * Clearing the grey backdrop and switching from center-inside to center-crop makes the picture
     * fill the inset area, cropping the overflow.
     */
    public void setImageBitmap(Bitmap bitmap) {
        roundImage.setBackgroundColor(Color.TRANSPARENT);
        roundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundImage.setImageBitmap(bitmap);
        invalidate();
    }

    public void setImageResource(int resId) {
        roundImage.setBackgroundColor(Color.TRANSPARENT);
        roundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundImage.setImageResource(resId);
        invalidate();
    }

    /**
     * Only the image child is rounded; this layout itself applies no clip.
     */
    public void setImageRadius(int radius) {
        this.radius = radius;
        roundImage.setRadius(this.radius);
        invalidate();
    }
}
