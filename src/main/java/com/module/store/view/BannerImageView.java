/*
 * Image view whose width comes from the normal measure pass. Its height is always set from the
 * screen width, ignoring the height spec and the parent's size.
 */
package com.module.store.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.library.utils.DisplayUtils;

public class BannerImageView extends AppCompatImageView {

    public BannerImageView(Context context) {
        super(context);
    }

    public BannerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is the screen width times 0.464, truncated. A 1080 px screen gives (int) 501.12 =
        // 501 px. The view's own measured width plays no part.
        float ratio = 0.464F;
        setMeasuredDimension(getMeasuredWidth(), (int) (DisplayUtils.getScreenWidth(getContext()) * ratio));
    }
}
