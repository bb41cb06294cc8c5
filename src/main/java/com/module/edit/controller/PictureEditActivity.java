/*
 * Edits one picture using a history of whole bitmaps. The picture comes from a MediaBean, or else
 * from a bitmap the camera handed over through setBitmap. Opening the filter or sticker bar hides
 * the function and history controls and shows the current step. When the bar is confirmed, its
 * result becomes a new step and any undone steps after the current one are dropped. Cancelling
 * keeps nothing. Undo and redo move the current index through the list, and the top bar's save
 * shares whichever step is current.
 */
package com.module.edit.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.library.base.BaseActivity;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageView;
import com.library.utils.BitmapUtils;
import com.module.edit.bean.MediaBean;
import com.module.edit.view.EditTopBarView;
import com.module.edit.view.FilterBarView;
import com.module.edit.view.HistoryView;
import com.module.edit.view.StickerAdditiveView;
import com.module.edit.view.StickerChooseBarView;
import com.module.edit.view.base.BaseBarView;
import com.module.share.controller.IntentFrom;
import com.module.share.controller.ShareActivity;
import com.module.store.activity.StoreActivity;

import java.util.ArrayList;
import java.util.List;

import camera.photo.beauty.editor.R;

/**
 * Edits a picture: a filter or stickers at a time, each kept step undone and redone, the result
 * saved into the phone's gallery and shared.
 */
public class PictureEditActivity extends BaseActivity implements EditTopBarView.ClickListener,
        HistoryView.HistoryListener, BaseBarView.OnBarActionListener, StoreActivity.StoreEnterListener {

    private static final String KEY_MEDIA = "key_media";
    private static final String KEY_EDIT_FUNC = "key_edit_func";
    private static final String KEY_ROUTER_DATA = "key_router_data";

    /** The camera's picture, handed over before a start with no MediaBean. */
    private static Bitmap pendingBitmap;

    /**
     * This must be called before a start with a null MediaBean, because onCreate reads it once and
     * clears it.
     */
    public static void setBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
    }

    /**
     * editFunc is the id of the bar to open at once (R.id.filter_bar, R.id.sticker_choose_bar), or
     * -1; routerEditData is what that bar is opened with (a filter's name, a sticker package).
     */
    public static void start(Context context, MediaBean media, int editFunc, String routerEditData) {
        Intent intent = new Intent(context, PictureEditActivity.class);
        intent.putExtra(KEY_MEDIA, media);
        intent.putExtra(KEY_EDIT_FUNC, editFunc);
        intent.putExtra(KEY_ROUTER_DATA, routerEditData);
        context.startActivity(intent);
    }

    /** The kept steps, the first being the picture as it came; current is the one shown. */
    private final List<Bitmap> steps = new ArrayList<>();
    private int current;
    private IntentFrom from;
    private StickerAdditiveView pictureView;
    private GPUImageView filterView;
    private HistoryView historyView;
    private View functionsView;
    private FilterBarView filterBar;
    private StickerChooseBarView stickerBar;
    private BaseBarView openBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaBean media = getIntent().getParcelableExtra(KEY_MEDIA);
        Bitmap picture;
        if (media != null) {
            // The picture is decoded using the media's uri and mimeType. A decode that returns
            // null ends the screen below.
            picture = BitmapUtils.decodeBitmap(this, media.uri, media.mimeType);
            from = IntentFrom.NORMAL;
        } else {
            picture = pendingBitmap;
            from = IntentFrom.CAMERA_PREVIEW_EDIT;
        }
        // The bitmap is cleared whichever source was used, so a later start cannot pick up an old
        // camera picture.
        pendingBitmap = null;
        // With no picture, the activity finishes before any layout is set, so none of the views
        // below exist.
        if (picture == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_picture_edit);
        // Step 0 is the unedited picture. It stays in the list, so undo can always get back to it.
        steps.add(picture);
        pictureView = findViewById(R.id.edit_picture);
        pictureView.setSrcBitmap(picture);
        filterView = findViewById(R.id.edit_filter_picture);
        functionsView = findViewById(R.id.edit_functions);
        ((EditTopBarView) findViewById(R.id.edit_top_bar)).setOnEditTopBarClickListener(this);
        historyView = findViewById(R.id.edit_history);
        historyView.setOnHistoryViewListener(this);

        filterBar = findViewById(R.id.filter_bar);
        filterBar.setGPUImageView(filterView);
        filterBar.setOnBarActionListener(this);
        filterBar.setStoreEnterClickListenter(this);
        stickerBar = findViewById(R.id.sticker_choose_bar);
        stickerBar.setBarType(BaseBarView.BarType.EDIT);
        stickerBar.initStickerList();
        stickerBar.setOnBarActionListener(this);
        stickerBar.setStoreEnterClickListenter(this);
        findViewById(R.id.edit_func_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBar(filterBar, null);
            }
        });
        findViewById(R.id.edit_func_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBar(stickerBar, null);
            }
        });

        // -1 means no bar is opened at once. Any other id is looked up in the layout and used only
        // if it turns out to be a BaseBarView.
        int editFunc = getIntent().getIntExtra(KEY_EDIT_FUNC, -1);
        View bar = editFunc == -1 ? null : findViewById(editFunc);
        if (bar instanceof BaseBarView) {
            openBar((BaseBarView) bar, getIntent().getStringExtra(KEY_ROUTER_DATA));
        }
    }

    @Override
    public String getPageName() {
        return "edit";
    }

    private void openBar(BaseBarView bar, String funcData) {
        openBar = bar;
        functionsView.setVisibility(View.GONE);
        historyView.setVisibility(View.GONE);
        // Each bar starts from the current step, not from what the view last showed.
        pictureView.setSrcBitmap(steps.get(current));
        if (bar == filterBar) {
            // The filter view is reset to no filter. Confirming without choosing one then adds no
            // step.
            filterView.setFilter(null);
            filterView.setImageBitmap(steps.get(current));
            filterView.setVisibility(View.VISIBLE);
        } else {
            // The sticker bar draws its stickers onto the picture view, which already holds the
            // current step.
            stickerBar.setStickerAdditiveView(pictureView);
        }
        bar.showBar();
        if (funcData != null) {
            // The router data is passed only after showBar, so the bar is visible before it acts
            // on the data.
            bar.setEnterFuncData(funcData);
        }
    }

    /**
     * This needs a bar to be open. It removes any unconfirmed stickers and puts the current step
     * back as the source, which also undoes a shown picture the AI sticker changed.
     */
    private void closeBar() {
        openBar.setVisibility(View.GONE);
        openBar = null;
        filterView.setVisibility(View.GONE);
        pictureView.clearStickers();
        pictureView.setSrcBitmap(steps.get(current));
        functionsView.setVisibility(View.VISIBLE);
        historyView.setVisibility(View.VISIBLE);
        historyView.updateButtons();
    }

    @Override
    public void onBarCancel(BaseBarView bar) {
        closeBar();
    }

    /** OK keeps what the bar did as a new step; the steps that were undone are dropped. */
    @Override
    public void onBarConfirm(BaseBarView bar) {
        Bitmap result = null;
        if (bar == filterBar && filterView.getFilter() != null) {
            // The filter is applied to the current step's full bitmap through a separate GPUImage,
            // not read from the preview view.
            result = new GPUImage(this).getBitmapWithFilterApplied(steps.get(current), filterView.getFilter());
        } else if (bar == stickerBar && (pictureView.getStickerCount() > 0
                || stickerBar.getCurrentUsingAIStickerPkgName() != null)) {
            // The result is the picture shown plus its stickers. With an AI sticker, it may be the
            // changed picture even when no sticker was placed.
            result = pictureView.getResultBitmap();
        }
        if (result != null) {
            // Redo steps are dropped before the new one is added. For example, with steps A, B, C
            // and current 1 (one undo done), confirming D leaves A, B, D with current 2.
            steps.subList(current + 1, steps.size()).clear();
            steps.add(result);
            current++;
        }
        closeBar();
    }

    @Override
    public void onBackPressed() {
        if (openBar != null) {
            // While a bar is open, back goes to the bar's own handler and does not leave the
            // screen.
            openBar.onBackClick();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTopBarClick(View v, int which) {
        // Which 0 is the back button. Any other value saves and shares the current step.
        if (which == 0) {
            onBackPressed();
            return;
        }
        // 1 and from go on to the share screen with the picture. The editor finishes only when
        // saveAndStart reports true, so a failed save leaves the edit open.
        if (ShareActivity.Companion.saveAndStart(this, steps.get(current), 1, from)) {
            finish();
        }
    }

    @Override
    public void onStoreEnter(int kind) {
        StoreActivity.start(this, StoreActivity.EnterStoreType.EDIT, kind);
    }

    @Override
    public void undo() {
        if (canUndo()) {
            // The pre-decrement moves current before the bitmap is read. For example, current 2 of
            // steps A, B, C shows B.
            pictureView.setSrcBitmap(steps.get(--current));
        }
    }

    @Override
    public void redo() {
        if (canRedo()) {
            pictureView.setSrcBitmap(steps.get(++current));
        }
    }

    @Override
    public boolean canUndo() {
        return current > 0;
    }

    @Override
    public boolean canRedo() {
        // Redo is possible only while undone steps remain after current. For example, 3 steps with
        // current 1 can redo once.
        return current < steps.size() - 1;
    }
}
