/*
 * A frame that shows one page of local store items in a vertical RecyclerView, with a thin shadow
 * drawn over its top edge. The constructor builds the views first and then calls setPageData,
 * which wraps the page's list in a new LocalPageAdapter. A DragIconDecoration is attached both as
 * an item decoration and as a scroll listener so that it can follow scrolling.
 */
package com.module.store.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;

import camera.photo.beauty.editor.R;

import com.library.utils.DensityUtils;
import com.module.camera.view.BaseRecyclerView;
import com.module.store.bean.RawList;

import unnamed.LocalPageAdapter;

/**
 * Only a code constructor exists, because the page data and mode must be supplied when the view is
 * created.
 */
@SuppressLint("ViewConstructor")
public class LocalPageContentView extends FrameLayout {

    private BaseRecyclerView recyclerView;
    private LocalPageAdapter adapter;

    private RawList pageData;

    /**
     * Passed through to every adapter that setPageData creates.
     */
    private boolean localMode;

    public LocalPageContentView(Context context, RawList pageData, boolean localMode) {
        super(context);
        this.localMode = localMode;
        initViews();
        setPageData(pageData);
    }

    private void initViews() {
        // init RecyclerView
        recyclerView = new BaseRecyclerView(getContext());
        addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // init shadow
        View shadowView = new View(getContext());
        shadowView.setBackgroundResource(R.drawable.shadow_top);
        // Added after the RecyclerView so that it draws on top of the list; it is 3dp tall.
        addView(shadowView, LayoutParams.MATCH_PARENT, DensityUtils.dp2px(getContext(), 3f));

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DragIconDecoration decoration = new DragIconDecoration();
        decoration.setDragIconId(R.id.drag_icon);
        decoration.setCallback(new DragIconDecoration.DragIconCallback() {
        });
        recyclerView.addItemDecoration(decoration);
        // The decoration needs scroll events as well as draw calls.
        recyclerView.addOnScrollListener(decoration.getScrollListener());
    }

    /**
     * Replaces the adapter on each call; pageData and its list must be non-null.
     */
    public void setPageData(RawList pageData) {
        this.pageData = pageData;
        adapter = new LocalPageAdapter(getContext(), this.pageData.list, localMode);
        recyclerView.setAdapter(adapter);
    }
}
