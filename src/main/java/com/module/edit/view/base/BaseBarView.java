package com.module.edit.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.module.edit.view.EditBottomBarView;

/**
 * A bar of the edit and collage screens: its own views, then a bottom bar with back and OK (by
 * default the bar's title between them). The screen sets the bar's type, shows it, and hears back
 * and OK through its listener; the hooks below let each bar do its part.
 */
public class BaseBarView extends LinearLayout implements EditBottomBarView.Callback {

    public enum BarType {
        EDIT, COLLAGE
    }

    /** Hears the bar's back (drop what it did) and OK (keep it). */
    public interface OnBarActionListener {
        void onBarCancel(BaseBarView bar);

        void onBarConfirm(BaseBarView bar);
    }

    protected BarType barType = BarType.EDIT;
    private OnBarActionListener actionListener;
    private ProgressBar loadingView;

    public BaseBarView(Context context) {
        this(context, null);
    }

    public BaseBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initBottomBar();
    }

    /** Adds the bottom bar: back, the bar's title, OK. */
    protected void initBottomBar() {
        EditBottomBarView bottomBar = new EditBottomBarView(getContext(), null) {
            @Override
            protected View createCenterView() {
                TextView title = new TextView(getContext());
                title.setGravity(Gravity.CENTER);
                title.setTextColor(0xFF333333);
                title.setTextSize(16);
                title.setText(getBarTitle());
                return title;
            }
        };
        bottomBar.setCallback(this);
        addView(bottomBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnBarActionListener(OnBarActionListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onBackClick() {
        if (actionListener != null) {
            actionListener.onBarCancel(this);
        }
    }

    @Override
    public void onOkClick() {
        if (actionListener != null) {
            actionListener.onBarConfirm(this);
        }
    }

    public void setBarType(BarType type) {
        barType = type;
        onBarTypeChanged(type);
    }

    public void onBarTypeChanged(BarType type) {
    }

    /** The name shown in the bottom bar. */
    protected String getBarTitle() {
        return "";
    }

    /** The views that are not to be animated when the bar comes and goes. */
    public int[] getTransitionExcludeId() {
        return new int[0];
    }

    /** The data that a link into the editor gave for this bar (a filter or a sticker pack). */
    public void setEnterFuncData(String funcData) {
    }

    public void showFirstStickerPackage() {
    }

    /** The screen shows the bar. */
    public void showBar() {
        setVisibility(VISIBLE);
        onBarShow();
    }

    protected void onBarShow() {
    }

    /** The edit screen's guide that the bar rises from; -1 for none. */
    protected int getGuideFrom() {
        return -1;
    }

    /** The id of the edit function that this bar is. */
    protected int getEditFun() {
        return getId();
    }

    /** Back to the bar's first state. */
    public void reset() {
    }

    public void showLoading() {
        if (loadingView == null) {
            loadingView = new ProgressBar(getContext());
            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            addView(loadingView, 0, params);
        }
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }
}
