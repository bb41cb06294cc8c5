/*
 * Shows one row of three tabs (aging, expression, gender) in a RecyclerView built by setBarType,
 * and reports the id of a newly chosen tab to an OnGrowBarClickListener. Clicks and
 * setSelectedPosition do nothing until setBarType has run, because both return early while the
 * adapter is null. Moving to another tab needs a network connection; otherwise a toast shows and
 * the selection stays.
 */
package com.module.face.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import camera.photo.beauty.editor.R;

import com.module.edit.adapter.PickerAdapter;
import com.snail.utilsdk.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.ItemClickHelper;
import unnamed.ToastUtils;

public class GrowBarView extends RelativeLayout
    implements ItemClickHelper.OnItemClickListener {

  /**
   * Each item's id is the value that onBarSelected receives; here it equals the item's position.
   */
  private static final PickerAdapter.PickerItem[] BAR_ITEMS = {
    new PickerAdapter.PickerItem(0, R.drawable.icon_face_old, R.string.face_aging),
    new PickerAdapter.PickerItem(1,
        R.drawable.icon_face_expression, R.string.face_expression),
    new PickerAdapter.PickerItem(2,
        R.drawable.icon_face_gender, R.string.face_gender)
  };

  public enum BarType {
    GROW
  }

  public interface OnGrowBarClickListener {

    void onBarSelected(int barId);
  }

  private PickerAdapter adapter;

  private int selectedPosition;
  private OnGrowBarClickListener clickListener;

  public GrowBarView(Context context) {
    super(context);
  }

  public GrowBarView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GrowBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

  }

  @Override
  public void onItemClick(View view, int position) {
    if (adapter == null) {
      return;
    }
    if (clickListener == null) {
      return;
    }
    // Tapping the tab that is already selected does nothing, so the listener is not called again
    // for it.
    if (position != selectedPosition) {
      if (!NetworkUtils.isNetworkAvailable(getContext())) {
        ToastUtils.showToast(getContext(),
            getResources().getString(R.string.face_error_no_network_toast));
        return;
      }
      setSelectedPosition(position);
      // The adapter highlights the new tab before the listener is told its id.
      clickListener.onBarSelected(adapter.getItem(position).id);
    }
  }

  public void setSelectedPosition(int selectedPosition) {
    if (adapter == null) {
      return;
    }
    this.selectedPosition = selectedPosition;
    adapter.setSelectedPosition(selectedPosition);
  }

  /**
   * Builds the bar's row of tabs, the first one chosen.
   */
  public void setBarType(BarType type) {
    RecyclerView recyclerView = new RecyclerView(getContext());
    // The span count equals the item count, so all tabs share a single row equally.
    recyclerView.setLayoutManager(new GridLayoutManager(getContext(), BAR_ITEMS.length));
    adapter = new PickerAdapter(getContext(), R.layout.item_rv_picker,
        new ArrayList<>(Arrays.asList(BAR_ITEMS)), 0);
    adapter.setOnItemClickListener(this);
    recyclerView.setAdapter(adapter);
    addView(recyclerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // The listener is not called for this initial choice of the aging tab.
    setSelectedPosition(0);
  }

  public void setOnGrowBarClickListener(OnGrowBarClickListener listener) {
    this.clickListener = listener;
  }
}
