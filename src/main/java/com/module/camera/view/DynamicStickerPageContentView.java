/*
 * Shows one sticker pack as a five column grid: the constructor builds the RecyclerView, then
 * bindPage creates a DynamicStickerAdapter for the pack's stickers and sets it. Item clicks are
 * turned into the sticker at that position and passed to the StickerPageCallback, and the adapter
 * asks this view for the selected package name, which comes from the same callback. The grid is
 * redrawn whenever the window becomes visible so the selection mark follows changes made
 * elsewhere. An item decoration adds 72 dp of bottom space under the last row.
 */
package com.module.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.library.utils.DisplayUtils;
import com.module.camera.bean.ImageDynamicStickerBean;
import com.module.camera.bean.StickerPackBean;

import unnamed.BaseRecyclerAdapter;
import unnamed.DynamicStickerAdapter;

@SuppressLint("ViewConstructor")
public class DynamicStickerPageContentView extends LinearLayout
        implements DynamicStickerAdapter.SelectedPkgNameProvider, BaseRecyclerAdapter.OnItemClickListener {

    private BaseRecyclerView recyclerView;
    private StickerPageCallback callback;

    private DynamicStickerAdapter adapter;
    private StickerPackBean pageBean;

    public DynamicStickerPageContentView(Context context, StickerPackBean pageBean) {
        super(context);

        // The RecyclerView must exist before bindPage sets an adapter on it.
        initRecyclerView();
        bindPage(pageBean);
    }

    private void initRecyclerView() {
        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setLayoutManager(
                new GridLayoutManager(getContext(), 5));
        recyclerView.addItemDecoration(new SpacingItemDecoration());

        addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Can be called again to show another pack; each call replaces the adapter.
     */
    public void bindPage(StickerPackBean pageBean) {
        this.pageBean = pageBean;

        adapter = new DynamicStickerAdapter(getContext(),
                pageBean.stickers,
                pageBean.pkgName,
                this);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        if (callback != null) {
            // The adapter position indexes pageBean.stickers directly, so the adapter must list
            // the stickers in the same order.
            callback.onStickerPicked(pageBean.stickers.get(position));
        }
    }

    public interface StickerPageCallback {
        void onStickerPicked(ImageDynamicStickerBean sticker);

        String getSelectedPkgName();
    }

    public void setCallback(StickerPageCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        // Redraws items on becoming visible so the selected package mark is current.
        if (visibility == VISIBLE && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getSelectedPkgName() {
        String pkg = callback != null? callback.getSelectedPkgName() : null;
        // Falls back to a placeholder name when there is no callback or it returns null.
        return pkg != null ? pkg : "pkg_name_for_unused";
    }

    class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(@NonNull Rect outRect,
                                   @NonNull View view,
                                   @NonNull RecyclerView parent,
                                   @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (parent.getAdapter() == null) {
                return;
            }

            // Gives bottom space only to the items in the last row: e.g. 12 items leave remainder
            // 2, so positions 10 and 11 get it; 10 items leave remainder 0, so positions 5 to 9
            // get it; with 5 or fewer items every item gets it.
            int position = parent.getChildAdapterPosition(view);
            int childCount = parent.getAdapter().getItemCount();

            // Not enough for one line.
            if (childCount <= 5) {
                outRect.bottom = DisplayUtils.dp2px(view.getContext(), 72);
                return;
            }

            int remainder = childCount % 5;

            // Minus GridLayout's spanCount.
            if (remainder == 0) {
                if (position >= childCount - 5) {
                    outRect.bottom = DisplayUtils.dp2px(view.getContext(), 72);
                }

            } else {
                if (position >= childCount - remainder) {
                    outRect.bottom = DisplayUtils.dp2px(view.getContext(), 72);
                }
            }
        }
    }
}
