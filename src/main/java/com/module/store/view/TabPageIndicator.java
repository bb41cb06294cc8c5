/*
 * Builds one TextView per page of a ViewPager's adapter inside a horizontal LinearLayout, and
 * listens to the pager so that selecting a page recolours the titles and redraws the underline.
 * The current page is read from the pager on each style update and each draw rather than stored.
 * The style setters only store their values; updateTabStyles applies them to the tabs.
 */
package com.module.store.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The titles of a ViewPager's pages in a row that scrolls; a tap opens a page, and the page shown
 * has its title in the selected colour with a line under it.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The scroll view's only child, holding one tab per page.
     */
    private final LinearLayout tabs;
    private final Paint indicatorPaint = new Paint();
    private ViewPager viewPager;
    private float textSize;
    private int dividerPadding;
    private int textColor = Color.GRAY;
    private int textColorSelected = Color.BLACK;

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The defaults of 12 sp and 12 dp are converted to pixels here; setTextSize and
        // setDividerPadding take pixels.
        textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        dividerPadding = (int) (12 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(Color.BLACK);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so its page changes no longer restyle these tabs.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        tabs.removeAllViews();
        // The adapter has to be set before this call; without one no tabs are built.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        for (int i = 0; i < count; i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap selects the page through the pager, and onPageSelected then restyles
                    // the tabs.
                    viewPager.setCurrentItem(page);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
    }

    /**
     * This and the other setters take effect only at the next updateTabStyles.
     */
    public void setTextSize(int px) {
        textSize = px;
    }

    public void setDividerPadding(int px) {
        dividerPadding = px;
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextColorSelected(int color) {
        textColorSelected = color;
    }

    public void updateTabStyles() {
        // With no pager the first tab counts as selected.
        int current = viewPager == null ? 0 : viewPager.getCurrentItem();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setPadding(dividerPadding, 0, dividerPadding, 0);
            tab.setTextColor(i == current ? textColorSelected : textColor);
        }
        // Forces dispatchDraw so the underline follows the new selection.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after the children puts the line over the tabs rather than under them.
        super.dispatchDraw(canvas);
        int current = viewPager == null ? -1 : viewPager.getCurrentItem();
        // With no pager current is -1, and an index beyond the tabs draws nothing.
        if (current >= 0 && current < tabs.getChildCount()) {
            View tab = tabs.getChildAt(current);
            // A 2 dp line along the bottom edge, spanning the selected tab; at density 2 it is 4
            // px high.
            float line = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(tab.getLeft(), getHeight() - line, tab.getRight(), getHeight(), indicatorPaint);
        }
    }

    @Override
    public void onPageSelected(int position) {
        updateTabStyles();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
