/*
 * Bar for choosing a collage template and cycling the aspect ratio. onFinishInflate shows the
 * starting ratio and sets up a horizontal template list, so setCollageTemplates has to be called
 * after inflation. setCollageTemplates builds an adapter over the given templates plus one blank
 * entry at the end. A click on an entry whose view type is TYPE_ADD opens the store with code 3,
 * and any other click highlights that template and reports it. Tapping the ratio icon moves to the
 * next ratio, updates its icon and label, and tells the RatioChangeListener.
 */
package com.module.collage.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.collage.bean.CollageRatio;
import com.module.collage.bean.CollageTemplate;
import com.module.edit.view.base.BaseBarView;
import com.module.store.activity.StoreActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.EventLogger;
import unnamed.TemplateAdapter;

public class CollageChooseBarView extends BaseBarView implements View.OnClickListener, BaseRecyclerAdapter.OnItemClickListener {
    private RecyclerView templateRecycler;
    private StoreActivity.StoreEnterListener storeListener;
    /**
     * Starts at the default preset; initViews shows its icon and label before the user taps
     * anything.
     */
    private CollageRatio currentRatio = CollageRatio.Presets.DEFAULT;
    private List<CollageTemplate> templates;
    private TemplateAdapter templateAdapter;
    private TemplateSelectedListener templateListener;
    private RatioChangeListener ratioListener;
    private TextView ratioText;
    private ImageView ratioIcon;

    public CollageChooseBarView(Context context) {
        this(context, null);
    }

    public CollageChooseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageChooseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        ratioIcon = findViewById(R.id.ratio);
        ratioText = findViewById(R.id.ratio_text);
        if (currentRatio != null) {
            ratioIcon.setImageResource(currentRatio.iconRes);
            ratioText.setText(currentRatio.textRes);
        }
        templateRecycler = findViewById(R.id.collage_template_recycler_view);
        templateRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        ratioIcon.setOnClickListener(this);
    }

    public void setCollageTemplates(List<CollageTemplate> templates) {
        // Builds a new list for the adapter so the caller's list does not get the extra entry. For
        // example, 5 templates give 6 adapter items, and position 5 is the blank one. A null
        // argument makes addAll throw a NullPointerException.
        this.templates = templates;
        // add a special template at the end
        List<CollageTemplate> list = new ArrayList<>();
        list.addAll(this.templates);
        list.add(new CollageTemplate());
        templateAdapter = new TemplateAdapter(getContext(), list);
        templateAdapter.setOnItemClickListener(this);
        templateRecycler.setAdapter(templateAdapter);
        // The first template is highlighted when the list loads, but templateListener is not
        // called for it.
        templateAdapter.setSelectedPosition(0);
    }

    @Override
    public void onItemClick(View v, int position) {
        // The view type, not the position, decides whether a click opens the store or selects a
        // template.
        if (templateAdapter.getItemViewType(position) == TemplateAdapter.TYPE_ADD) {
            EventLogger.event("collage_layout_template_c").report();
            if (storeListener != null) storeListener.onStoreEnter(3);
        } else {
            if (templateAdapter != null) {
                // The highlight is updated before the listener runs, so the listener sees the new
                // selection already shown.
                templateAdapter.setSelectedPosition(position);
                if (templateListener != null)
                    templateListener.onTemplateSelected(templateAdapter.getItem(position), position);
            }
        }
    }

    public void setOnCollageTemplateSelectedListener(TemplateSelectedListener listener) {
        templateListener = listener;
    }

    public void setOnRatioChangeListener(RatioChangeListener listener) {
        ratioListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v == ratioIcon) {
            // Each tap moves to the following preset, and the icon and label are refreshed before
            // the listener is told.
            currentRatio = CollageRatio.next(currentRatio);
            ratioIcon.setImageResource(currentRatio.iconRes);
            ratioText.setText(currentRatio.textRes);
            if (ratioListener != null) {
                ratioListener.onRatioChanged(currentRatio);
            }
        }
    }

    public interface TemplateSelectedListener {
        void onTemplateSelected(CollageTemplate template, int pos);
    }

    public interface RatioChangeListener {
        void onRatioChanged(CollageRatio ratio);
    }

    /**
     * The listener is later called with the store entry code 3 when the trailing entry is clicked.
     */
    public void setStoreEnterClickListenter(StoreActivity.StoreEnterListener listener) {
        storeListener = listener;
    }
}
