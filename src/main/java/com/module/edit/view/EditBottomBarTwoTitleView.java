/*
 * Shows a horizontal row of tappable titles in the middle slot of the bottom bar. The base-class
 * constructor calls createCenterView before any titles exist, so the row starts empty. setTitles
 * stores two labels and rebuilds the row. A tap, or setSelectedIndex, reports the index to the
 * listener and then restyles every title so that only the chosen one is highlighted.
 */
package com.module.edit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.library.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class EditBottomBarTwoTitleView extends EditBottomBarView {

    private ItemSelectedListener itemSelectedListener;

    /**
     * Has no initializer, so the list created by createCenterView during the super constructor is
     * not cleared once that constructor returns.
     */
    private List<TextView> titleViews;
    /**
     * Stays 0 until setTitles runs, so the row built during construction has no titles.
     */
    private int itemCount;

    private CharSequence[] titleTexts;


    public EditBottomBarTwoTitleView(Context context) {
        this(context, null);
    }

    public EditBottomBarTwoTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditBottomBarTwoTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Any earlier selection styling is lost, because the old title views are dropped and new
     * unstyled ones are built.
     */
    public void setTitles(String firstTitle, String secondTitle) {

        titleTexts = new String[2];
        itemCount = 2;
        titleTexts[0] = firstTitle;
        titleTexts[1] = secondTitle;


        // Clearing first keeps exactly one row in the container, so repeated calls do not stack
        // rows.
        centerContainer.removeAllViews();
        centerContainer.addView(createCenterView());
    }

    @Override
    protected View createCenterView() {
        titleViews = new ArrayList<>();

        LinearLayout.LayoutParams params;
        LinearLayout root = new LinearLayout(getContext());

        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        root.setOrientation(LinearLayout.HORIZONTAL);

        // Converts a 34dp margin to pixels once and uses it for both sides, which keeps the titles
        // centred between the bar's buttons.
        rootParams.leftMargin = DensityUtils.dp2px(getContext(), 34F);
        rootParams.rightMargin = rootParams.leftMargin;

        for (int i = 0; i < itemCount; i++) {
            // Copied into a final local so each click listener keeps the index of its own loop
            // pass rather than the loop variable.
            final int index = i;
            TextView textView = new TextView(getContext());
            rootParams.gravity = Gravity.CENTER;
            // Zero width with weight 1 splits the row equally: with two titles each gets half of
            // the width left after the margins.
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xCC000000);
            textView.setTextSize(16);
            textView.setText(titleTexts[i]);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told before the styling changes and may be null, in which
                    // case only the highlight is applied.
                    if (null != itemSelectedListener) {
                        itemSelectedListener.onItemSelected(index);
                    }
                    highlightSelected(index);
                }
            });

            titleViews.add(textView);
            root.addView(textView);
        }

        root.setLayoutParams(rootParams);
        return root;
    }

    /**
     * Works from the titleViews list, so it only affects titles built by the latest
     * createCenterView call.
     */
    private void highlightSelected(int index) {
        for (int i = 0; i < titleViews.size(); i++) {
            if (i == index) {
                titleViews.get(i).setBackgroundResource(R.drawable.icon_editor_sticker_select);
                titleViews.get(i).setTextColor(0xFFFF6671);
            } else {
                titleViews.get(i).setBackground(null);
                titleViews.get(i).setTextColor(0xFF333000);
            }
        }
    }

    /**
     * Ignores an index outside the range of built titles; before setTitles the list is empty, so
     * every index is ignored.
     */
    public void setSelectedIndex(int index) {
        if (titleViews == null) return;
        if (index >= 0 && index < titleViews.size()) {
            if (null != itemSelectedListener) {
                itemSelectedListener.onItemSelected(index);
            }
            highlightSelected(index);
        }
    }


    public void setOnItemSelectedListener(ItemSelectedListener listener) {
        itemSelectedListener = listener;
    }

    public interface ItemSelectedListener {
        void onItemSelected(int index);
    }

}
