/*
 * UltraViewPager subclass that asks for an offscreen page limit of 3. The one-argument constructor
 * delegates to the two-argument one, so both paths apply the limit.
 */
package com.module.store.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.library.ultraviewpager.UltraViewPager;

public class ClipUltraViewPager extends UltraViewPager {
    private boolean sized;

    public ClipUltraViewPager(Context context) {
        this(context, null);
    }

    public ClipUltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPager();
    }

    private void initPager() {
        setOffscreenPageLimit(3);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // sized becomes true on the first size change, so this block runs at most once per
        // instance.
        if (!sized) {
            View parent = (View) getParent();
            sized = true;
        }
    }
}
