package com.flyco.tablayout;

import android.content.Context;
import android.util.AttributeSet;

import com.module.store.view.TabPageIndicator;

/**
 * Replacement for the tab-layout library's SlidingTabLayout (served only for AndroidX): the titles
 * of a ViewPager's pages, as the app's TabPageIndicator shows them.
 */
public class SlidingTabLayout extends TabPageIndicator {

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
