/*
 * Tracks whether a RecyclerView is scrolling through its own scroll listener, which the owner has
 * to add to the list with getScrollListener, and applies that state in onDraw by making each
 * visible row's handle view invisible or visible. The listener invalidates the list on each change
 * so onDraw runs again with the new state.
 */
package com.module.store.view;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Hides the rows' drag handles (the views of the given id) while the list scrolls and shows them
 * when it rests; the callback hears each change.
 */
public class DragIconDecoration extends RecyclerView.ItemDecoration {

    public interface DragIconCallback {
        default void onDragIconsShown(boolean shown) {
        }
    }

    private int dragIconId;
    private DragIconCallback callback;
    private boolean scrolling;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            // Dragging and settling both count as scrolling, so moving between them fires nothing;
            // only entering or leaving idle does.
            boolean nowScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            if (nowScrolling != scrolling) {
                scrolling = nowScrolling;
                recyclerView.invalidate();
                if (callback != null) {
                    callback.onDragIconsShown(!scrolling);
                }
            }
        }
    };

    public void setDragIconId(int dragIconId) {
        this.dragIconId = dragIconId;
    }

    public void setCallback(DragIconCallback callback) {
        this.callback = callback;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View icon = parent.getChildAt(i).findViewById(dragIconId);
            if (icon != null) {
                // INVISIBLE keeps the handle's space, so rows do not lay out again while
                // scrolling; rows without a view of that id are skipped.
                icon.setVisibility(scrolling ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }
}
