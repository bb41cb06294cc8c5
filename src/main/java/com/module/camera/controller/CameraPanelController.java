/*
 * Rearranges a ControlPanelView's constraint layout to show or hide the filter, beauty and sticker
 * panels with one animated transition. attach must run first: it snapshots the starting
 * constraints, which each hide call restores. Each show call clones the live layout and checks
 * whether the panel fits below the current ratio guide or must be pinned to the bottom. It caches
 * that answer until setUiMode or attach clears it. setUiMode swaps the guide and backdrop and
 * reapplies the visible panel.
 */
package com.module.camera.controller;

import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.constraint.ConstraintSet;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.library.utils.DisplayUtils;
import com.module.camera.view.ControlPanelView;
import com.snail.utilsdk.DebugUtils;
import com.snail.utilsdk.DensityUtils;

import unnamed.ScreenUtils;

public class CameraPanelController {
    /**
     * Black at roughly half opacity; the backdrop in UI mode 2 and always for the sticker panel.
     */
    private static final int dimColor = Color.parseColor("#7f000000");

    /**
     * Layout captured at attach time; every hide method reapplies it.
     */
    private ConstraintSet baseConstraints = new ConstraintSet();
    private PanelTransition panelTransition = new PanelTransition();

    private ControlPanelView panelView;

    @IdRes
    private int guideId = R.id.guide_3to4;


    /**
     * Set by the matching show method and cleared by its hide; setUiMode checks them in filter,
     * beauty, sticker order.
     */
    private boolean beautyVisible;
    private boolean stickerVisible;
    private boolean filterVisible;

    private boolean attached;

    private View filterBgView;

    private int bgColor = Color.WHITE;

    /**
     * Shutter size while a panel is open, and the bottom offset of a cramped filter or beauty
     * panel; 50 dp converted once.
     */
    private int takePhotoWidth = DensityUtils.dpToPx(50.0F);
    private int takePhotoHeight = DensityUtils.dpToPx(50.0F);
    private int takePhotoMargin = DensityUtils.dpToPx(20.0F);

    /**
     * Runs once per controller, and later calls return at once. bindPanel stores the view and
     * snapshots the base layout before anything changes it.
     */
    public void attach(ControlPanelView view) {
        if (attached) return;
        bindPanel(view);
        this.filterBgView = view.findViewById(R.id.panel_filter_bg_view);
        this.filterBgView.setBackgroundColor(bgColor);
        excludeFromTransition(new int[]{R.id.rv_filter_title, R.id.rv_filter_content});
        resetFitCache();
        this.attached = true;
    }

    private void bindPanel(ControlPanelView panelView) {
        this.panelView = panelView;
        baseConstraints.clone(panelView);
    }


    public void showFilterPanel() {
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        filterVisible = true;
        updateBackground(uiMode);
        // Cloned from the live layout rather than the base, so constraints this method leaves
        // alone stay as they are.
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(panelView);
        // The filter panel keeps its own cache; the beauty and sticker panels share the beauty
        // panel's. setUiMode resets both.
        if (!filterFitCacheValid) {
            // Measured at most once per reset; views read 0 high before layout, and whatever comes
            // back stays cached.
            filterCachedCramped = isFilterPanelCramped(guideId);
            filterFitCacheValid = true;
        }
        // Cramped: the panel sits takePhotoHeight above the parent's bottom, leaving that strip
        // for the shutter, and the backdrop and toast follow the panel's top.
        if (filterCachedCramped) {
            // panel bottom in parent
            constraints.clear(R.id.panel_filter_view, ConstraintSet.TOP);
            constraints.connect(R.id.panel_filter_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, takePhotoHeight);
            constraints.connect(R.id.panel_filter_bg_view, ConstraintSet.TOP, R.id.panel_filter_view, ConstraintSet.TOP);
            constraints.connect(R.id.txt_filter_toast, ConstraintSet.BOTTOM, R.id.panel_filter_view, ConstraintSet.TOP);
        } else {
            constraints.connect(R.id.panel_filter_view, ConstraintSet.TOP, guideId, ConstraintSet.BOTTOM);
            constraints.connect(R.id.panel_filter_bg_view, ConstraintSet.TOP, guideId, ConstraintSet.BOTTOM);
            constraints.connect(R.id.txt_filter_toast, ConstraintSet.BOTTOM, guideId, ConstraintSet.BOTTOM);
        }
        constraints.constrainWidth(R.id.ibtn_take_photo, takePhotoWidth);
        constraints.constrainHeight(R.id.ibtn_take_photo, takePhotoHeight);
        constraints.connect(R.id.ibtn_take_photo, ConstraintSet.TOP, R.id.panel_filter_view, ConstraintSet.BOTTOM);
        constraints.connect(R.id.ibtn_take_photo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraints.setVisibility(R.id.group_photo, View.INVISIBLE);
        applyWithTransition(constraints);
    }

    /**
     * Mirrors showFilterPanel for the beauty panel, but measures and caches through the pair
     * shared with the sticker panel.
     */
    public void showBeautyPanel() {
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        beautyVisible = true;
        updateBackground(uiMode);
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(panelView);
        if (!fitCacheValid) {
            cachedCramped = isBeautyPanelCramped(guideId);
            fitCacheValid = true;
        }
        if (cachedCramped) {
            // panel bottom in parent
            constraints.clear(R.id.panel_beauty_view, ConstraintSet.TOP);
            constraints.connect(R.id.panel_beauty_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, takePhotoHeight);
            constraints.connect(R.id.panel_filter_bg_view, ConstraintSet.TOP, R.id.panel_beauty_view, ConstraintSet.TOP);
            constraints.connect(R.id.txt_filter_toast, ConstraintSet.BOTTOM, R.id.panel_beauty_view, ConstraintSet.TOP);
        } else {
            constraints.connect(R.id.panel_beauty_view, ConstraintSet.TOP, guideId, ConstraintSet.BOTTOM);
            constraints.connect(R.id.panel_filter_bg_view, ConstraintSet.TOP, guideId, ConstraintSet.BOTTOM);
            constraints.connect(R.id.txt_filter_toast, ConstraintSet.BOTTOM, guideId, ConstraintSet.BOTTOM);
        }
        constraints.constrainWidth(R.id.ibtn_take_photo, takePhotoWidth);
        constraints.constrainHeight(R.id.ibtn_take_photo, takePhotoHeight);
        constraints.connect(R.id.ibtn_take_photo, ConstraintSet.TOP, R.id.panel_beauty_view, ConstraintSet.BOTTOM);
        constraints.connect(R.id.ibtn_take_photo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraints.setVisibility(R.id.group_photo, View.INVISIBLE);
        applyWithTransition(constraints);
    }

    /**
     * Unlike the other two, it always dims the backdrop whatever the mode. When the panel fits it
     * uses guide_1to1 whatever guideId is, and it pins the shutter to the parent's bottom with a
     * margin instead of below the panel.
     */
    public void showStickerPanel() {
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        stickerVisible = true;
        if (this.filterBgView != null) {
            this.filterBgView.setBackgroundColor(dimColor);
        }
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(panelView);
        // Shares the beauty cache, so whichever of the two panels is shown first after a reset
        // decides for both.
        if (!fitCacheValid) {
            cachedCramped = isBeautyPanelCramped(guideId);
            fitCacheValid = true;
        }
        if (cachedCramped) {
            // panel bottom in parent
            constraints.clear(R.id.panel_dynami_sticker_view, ConstraintSet.TOP);
            // Cramped: a fixed height of two 72 dp rows, pinned flush to the parent's bottom with
            // no offset.
            constraints.constrainHeight(R.id.panel_dynami_sticker_view, ScreenUtils.dpToPx(72.0F) * 2);
            constraints.connect(R.id.panel_dynami_sticker_view, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            constraints.connect(R.id.panel_filter_bg_view, ConstraintSet.TOP, R.id.panel_dynami_sticker_view, ConstraintSet.TOP);
            constraints.connect(R.id.txt_filter_toast, ConstraintSet.BOTTOM, R.id.panel_dynami_sticker_view, ConstraintSet.TOP);
        } else {
            constraints.connect(R.id.panel_dynami_sticker_view, ConstraintSet.TOP, R.id.guide_1to1, ConstraintSet.BOTTOM);
            constraints.connect(R.id.panel_filter_bg_view, ConstraintSet.TOP, R.id.guide_1to1, ConstraintSet.BOTTOM);
            constraints.connect(R.id.txt_filter_toast, ConstraintSet.BOTTOM, R.id.guide_1to1, ConstraintSet.BOTTOM);
        }
        // Top link removed so the shutter hangs only from the parent's bottom, takePhotoMargin
        // above it.
        constraints.clear(R.id.ibtn_take_photo, ConstraintSet.TOP);
        constraints.constrainWidth(R.id.ibtn_take_photo, takePhotoWidth);
        constraints.constrainHeight(R.id.ibtn_take_photo, takePhotoHeight);
        constraints.setMargin(R.id.ibtn_take_photo, ConstraintSet.BOTTOM, takePhotoMargin);
        constraints.connect(R.id.ibtn_take_photo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        constraints.setVisibility(R.id.group_photo, View.INVISIBLE);
        applyWithTransition(constraints);
    }


    /**
     * Does nothing unless the filter panel is shown; otherwise the whole base layout returns, not
     * just this panel's part.
     */
    public void hideFilterPanel() {
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        if (filterVisible) {
            filterVisible = false;
            applyWithTransition(baseConstraints);
        }
    }

    public void hideBeautyPanel() {
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        if (beautyVisible) {
            beautyVisible = false;
            applyWithTransition(baseConstraints);
        }
    }

    public void hideStickerPanel() {
        if (!attached) throw new IllegalArgumentException("must first call attach!");
        if (stickerVisible) {
            stickerVisible = false;
            applyWithTransition(baseConstraints);
        }
    }

    /**
     * beginDelayedTransition must run before applyTo so the old layout is recorded and the change
     * is animated.
     */
    private void applyWithTransition(ConstraintSet constraints) {
        TransitionManager.beginDelayedTransition(panelView, panelTransition);
        constraints.applyTo(panelView);
    }

    public boolean isFilterVisible() {
        return filterVisible;
    }

    public boolean isBeautyVisible() {
        return beautyVisible;
    }

    public boolean isStickerVisible() {
        return stickerVisible;
    }

    public void excludeFromTransition(int[] views) {
        if (views == null) return;
        for (int view : views) {
            panelTransition.excludeChildren(view, true);
        }
    }

    /**
     * Cached fit answers are dropped because they were measured against the old guide, then the
     * visible panel is laid out again; with none visible, only the toast moves to the new guide.
     */
    public void setUiMode(int uiMode) {
        this.uiMode = uiMode;
        if (uiMode == 1) {
            guideId = R.id.guide_1to1;
        } else {
            guideId = R.id.guide_3to4;
        }
        resetFitCache();
        updateBackground(uiMode);
        if (filterVisible) {
            showFilterPanel();
        } else if (beautyVisible) {
            showBeautyPanel();
        } else if (stickerVisible) {
            showStickerPanel();
        } else
            resetToDefault();
    }

    private void resetFitCache() {
        fitCacheValid = false;
        cachedCramped = false;
        filterFitCacheValid = false;
        filterCachedCramped = false;
    }

    /**
     * Two fit caches: fitCacheValid and cachedCramped serve beauty and sticker, the filter pair
     * serves the filter panel; resetFitCache clears all four.
     */
    private boolean cachedCramped;
    private boolean fitCacheValid;
    private boolean filterCachedCramped;
    private boolean filterFitCacheValid;

    /**
     * Package-visible current mode, 0 until setUiMode; mode 2 selects the dim backdrop in the
     * filter and beauty show methods.
     */
    int uiMode;

    /**
     * Cramped means window height minus guide height is no more than shutter height plus panel
     * height. Example: window 1920, guide 1440, panel 400, shutter 150 px gives free 480 against
     * needed 550, so cramped. A missing guide or panel view counts as fitting.
     */
    private boolean isFilterPanelCramped(int guideId) {
        View guideView = panelView.findViewById(guideId);
        if (guideView == null) return false;
        int freeHeight = DisplayUtils.getWindowHeight(panelView.getContext()) - guideView.getHeight();
        View panelFilterView = panelView.getPanelFilterView();
        if (panelFilterView == null) return false;
        int neededHeight = takePhotoHeight + panelFilterView.getHeight();
        if (DebugUtils.isDebug()) {
            Log.d("lccc", "getWindowHeight h: " + DisplayUtils.getWindowHeight(panelView.getContext()));
            Log.d("lccc", "freeHeight: " + freeHeight);
            Log.d("lccc", "neededHeight: " + neededHeight);
        }
        if (freeHeight <= neededHeight) {
            // 放不下的情况
            return true;
        }
        return false;
    }

    /**
     * Same test with the beauty panel's height; the sticker panel relies on it too.
     */
    private boolean isBeautyPanelCramped(int targetGuideId) {
        View guideView = panelView.findViewById(targetGuideId);
        if (guideView == null) return false;
        int freeHeight = DisplayUtils.getWindowHeight(panelView.getContext()) - guideView.getHeight();
        View beautyView = panelView.getPanelBeautyView();
        if (beautyView == null) return false;
        int neededHeight = takePhotoHeight + beautyView.getHeight();
        if (DebugUtils.isDebug()) {
            Log.d("lccc", "getWindowHeight h: " + DisplayUtils.getWindowHeight(panelView.getContext()));
            Log.d("lccc", "freeHeight: " + freeHeight);
            Log.d("lccc", "neededHeight: " + neededHeight);
        }
        if (freeHeight <= neededHeight) {
            // 放不下的情况
            return true;
        }
        return false;
    }

    /**
     * Fade-out, bounds change and fade-in play together, so leaving, moving and appearing views
     * animate at the same time.
     */
    static class PanelTransition extends TransitionSet {

        private Fade fadeOut = new Fade(Fade.OUT);
        private Fade fadeIn = new Fade(Fade.IN);
        private ChangeBounds changeBounds = new ChangeBounds();

        public PanelTransition() {
            configure();
        }


        private void configure() {
            setOrdering(ORDERING_TOGETHER);
            addTransition(fadeOut).addTransition(changeBounds).addTransition(fadeIn);
        }
    }

    /**
     * Used by setUiMode when no panel is visible; only the toast's bottom moves to the current
     * guide.
     */
    private void resetToDefault() {
        ConstraintSet set = new ConstraintSet();
        set.clone(panelView);
        set.connect(R.id.txt_filter_toast, ConstraintSet.BOTTOM, guideId, ConstraintSet.BOTTOM);
        applyWithTransition(set);
    }

    /**
     * Mode 2 gets the dim color, any other mode white; bgColor is kept even before attach, which
     * paints it later.
     */
    private void updateBackground(int uiMode) {
        if (uiMode == 2) {
            bgColor = dimColor;
        } else
            bgColor = Color.WHITE;
        if (this.filterBgView != null) {
            this.filterBgView.setBackgroundColor(bgColor);
        }
    }
}
