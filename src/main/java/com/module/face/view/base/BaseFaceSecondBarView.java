package com.module.face.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.module.face.bean.FaceBean;
import com.module.face.bean.FaceOptionItem;

/**
 * A face bar's options (ages, expressions, genders). The bars report a chosen option through
 * callback (as a FaceBean) or listener (as a FaceOptionItem); both reach the screen's
 * OnSecondBarClickListener as a FaceBean.
 */
public abstract class BaseFaceSecondBarView extends FrameLayout {

    public interface OnSecondBarClickListener {
        void onSecondBarSelected(FaceBean faceBean);
    }

    public interface Callback {
        void onSelected(FaceBean faceBean);
    }

    public interface OptionListener {
        void onOptionSelected(FaceOptionItem item);
    }

    /** The option that setSel last named. */
    protected int selectedIndex;
    protected Callback callback;
    protected OptionListener listener;

    public BaseFaceSecondBarView(Context context) {
        super(context);
    }

    public BaseFaceSecondBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseFaceSecondBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSecondBarClickListener(final OnSecondBarClickListener clickListener) {
        callback = new Callback() {
            @Override
            public void onSelected(FaceBean faceBean) {
                clickListener.onSecondBarSelected(faceBean);
            }
        };
        listener = new OptionListener() {
            @Override
            public void onOptionSelected(FaceOptionItem item) {
                clickListener.onSecondBarSelected(new FaceBean(item.getKey(), true,
                        item.getSelectedIcon(), item.getOriginalIcon(), item.getTextRes()));
            }
        };
    }

    /** Chooses the bar's default option; the bars draw it. */
    public void selectDefault() {
    }

    /** Draws the option that setSel named as the chosen one. */
    public void refreshSelection() {
    }

    /** Notes the option of this result key as the chosen one. */
    public abstract void setSel(String key);
}
