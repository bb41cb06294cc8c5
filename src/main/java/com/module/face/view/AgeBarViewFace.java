/*
 * Shows a three-column grid of face variants, either age presets or expressions, chosen by
 * setFaceType. Tapping a cell passes its FaceBean to the inherited callback and marks only that
 * cell selected. setSel turns a key into the inherited selectedIndex, and refreshSelection then
 * applies it to the grid. setFaceType must run after inflation and before selectDefault,
 * refreshSelection, setSel or any tap, because those rely on the adapter and mode it sets.
 */
package com.module.face.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import camera.photo.beauty.editor.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.module.face.adapter.FaceListAdapter;
import com.module.face.bean.FaceBean;
import com.module.face.view.base.BaseFaceSecondBarView;
import com.snail.utilsdk.NetworkUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ToastUtil;

public class AgeBarViewFace extends BaseFaceSecondBarView {

    public enum FaceType {
        AGE, EXPRESSION
    }

    private RecyclerView recyclerView;
    private FaceListAdapter adapter;
    /**
     * True after setFaceType(AGE) and false after EXPRESSION or before any call; it picks which
     * array setSel searches.
     */
    private boolean ageMode;

    /**
     * Index 0 of each array is the unedited face, the only cell that can be picked without
     * network.
     */
    private FaceBean[] ageItems =  new FaceBean[] {
        new FaceBean("AGE_NOW", false, R.drawable.icon_old_selected, R.drawable.icon_old_original, R.string.face_origin),
        new FaceBean("AGE_60_YEAR_OLD", true, R.drawable.icon_old_selected, R.drawable.icon_face_60, R.string.age_60),
        new FaceBean("AGE_100_YEAR_OLD", false, R.drawable.icon_old_selected, R.drawable.icon_face_100, R.string.age_100)
    };

    private FaceBean[] expressionItems = new FaceBean[] {
        new FaceBean("expression_now", false, R.drawable.icon_old_selected, R.drawable.icon_old_original, R.string.face_origin),
        new FaceBean("expression_smile", false, R.drawable.icon_old_selected, R.drawable.icon_face_smile, R.string.face_smile),
        new FaceBean("expression_grimace", false, R.drawable.icon_old_selected, R.drawable.icon_face_grimace, R.string.face_grimace)
    };

    public AgeBarViewFace(Context context) {
        super(context);
    }

    public AgeBarViewFace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgeBarViewFace(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // recyclerView stays null until this runs, so setFaceType cannot be called earlier.
        recyclerView = findViewById(R.id.face_age_rv);
    }

    public void setFaceType(FaceType type) {
        if (type == FaceType.AGE) {
            ageMode = true;
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3,
                    GridLayoutManager.VERTICAL, false));
            // The list is a new ArrayList, but its FaceBean objects are the same ones in ageItems,
            // so selection flags set through the adapter also change these array entries.
            adapter = new FaceListAdapter(R.layout.item_rv_grow_bar, getContext(), new ArrayList<>(Arrays.asList(ageItems)));
        } else if (type == FaceType.EXPRESSION) {
            ageMode = false;
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3,
                    GridLayoutManager.VERTICAL, false));
            adapter = new FaceListAdapter(R.layout.item_rv_grow_bar, getContext(), new ArrayList<>(Arrays.asList(expressionItems)));
        }
        // With a null type neither branch runs, and the listener goes on whatever adapter was set
        // before.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                boolean hasNetwork = NetworkUtil.isNetworkAvailable(getContext());

                // Offline, a tap on any cell after the first shows a toast and is dropped.
                if (!hasNetwork && position != 0) {
                    ToastUtil.showToast(getContext(), getResources().getString(R.string.face_error_no_network_toast));
                    return;
                }

                // Without a callback a tap changes nothing, not even the highlight.
                if (callback != null) {
                    callback.onSelected((FaceBean) AgeBarViewFace.this.adapter.getData()
                            .get(position));

                    List<FaceBean> beans = AgeBarViewFace.this.adapter.getData();
                    for (int i = 0; i < beans.size(); i++) {
                        FaceBean b = beans.get(i);
                        // Tapping position 2 gives flags false, false, true, and setData rewrites
                        // each row so it redraws.
                        b.setSelected(i == position);
                        AgeBarViewFace.this.adapter.setData(i, b);
                    }
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    @Override
    public void selectDefault() {
        super.selectDefault();
        List<FaceBean> list = adapter.getData();
        for (int i = 0; i < list.size(); i++) {
            FaceBean bean = list.get(i);
            // Marks index 1 as the default: the 60-year-old preset in age mode, or the smile in
            // expression mode.
            bean.setSelected(i == 1);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void refreshSelection() {
        super.refreshSelection();
        List<FaceBean> list = adapter.getData();
        for (int i = 0; i < list.size(); i++) {
            FaceBean bean = list.get(i);
            // If selectedIndex is outside 0 to 2, no cell ends up selected.
            bean.setSelected(i == selectedIndex);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setSel(String function) {
        // Only stores the index, without redrawing. If no key matches, selectedIndex keeps its old
        // value, and if keys repeat the last match wins. function must not be null, since equals
        // is called on it.
        if (ageMode) {
            for (int i = 0; i < ageItems.length; i++) {
                if (function.equals(ageItems[i].getKey())) {
                    selectedIndex = i;
                }
            }
        } else {
            for (int i = 0; i < expressionItems.length; i++) {
                if (function.equals(expressionItems[i].getKey())) {
                    selectedIndex = i;
                }
            }
        }
    }
}
