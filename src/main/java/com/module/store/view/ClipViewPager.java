/*
 * ViewPager that keeps up to three pages on each side of the current one attached. The limit is
 * set during construction through the chained constructors.
 */
package com.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ClipViewPager extends ViewPager {
    private boolean drawn;

    public ClipViewPager(Context context) {
        this(context, null);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOffscreenPageLimit(3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawn becomes true on the first draw, so this branch runs once per instance.
        if (!drawn) {
            View parent = (View) getParent();
            drawn = true;
        }
    }
}
