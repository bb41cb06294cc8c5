/*
 * Offers two cards, one to keep the current gender and one to switch to the other, and reports the
 * chosen FaceOptionItem to the inherited listener. A click on either card reports its option,
 * resets both cards to the unselected look, then highlights the clicked one. The switch card first
 * requires a network connection; without one it shows a toast and changes nothing. setGender sets
 * the switch card's icon and label to female or male, and setSel records an index from an option
 * key.
 */
package com.module.face.view;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import camera.photo.beauty.editor.R;

import com.module.face.bean.FaceOptionItem;
import com.module.face.view.base.BaseFaceSecondBarView;
import com.snail.utilsdk.NetworkUtils;

import unnamed.ToastUtils;

public class GenderBarViewFace extends BaseFaceSecondBarView implements View.OnClickListener {

  private CardView genderNowCard;
  private CardView genderCard;
  private ImageView genderNowIcon;
  private ImageView genderIcon;
  private TextView genderNowText;
  private TextView genderText;

  /**
   * Index 0 is "gender_now" and index 1 is "contrary"; onClick and resetSelection address the
   * options by these positions, and setGender rewrites index 1's icon and label.
   */
  private FaceOptionItem[] options = {
      new FaceOptionItem("gender_now", false, R.drawable.icon_old_selected,
          R.drawable.icon_old_original, R.string.face_origin),
      new FaceOptionItem("contrary", false, R.drawable.icon_old_selected,
          R.drawable.icon_old_original, R.string.face_female)
  };
  private int selectedIndex;

  public GenderBarViewFace(Context context) {
    super(context);
  }

  public GenderBarViewFace(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public GenderBarViewFace(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // These lookups run in onFinishInflate because the XML children do not exist yet in the
    // constructors.
    genderNowCard = findViewById(R.id.face_gender_now_cv);
    genderCard = findViewById(R.id.face_gender_cv);
    genderNowIcon = findViewById(R.id.face_gender_now_iv);
    genderIcon = findViewById(R.id.face_gender_iv);
    genderNowText = findViewById(R.id.item_txt);
    genderText = findViewById(R.id.item_txt2);

    findViewById(R.id.face_gender_now_cl).setOnClickListener(this);
    findViewById(R.id.face_gender_cl).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.face_gender_now_cl) {
      if (listener != null) {
        listener.onOptionSelected(options[0]);
      }
      // The listener is told first; resetSelection then clears both cards so that only the clicked
      // card ends up highlighted.
      resetSelection();
      genderNowCard.setCardBackgroundColor(
          getContext().getResources().getColor(R.color.colorPrimaryDark));
      genderNowIcon.setImageResource(options[0].getSelectedIcon());
      genderNowIcon.setSelected(true);
      genderNowText.setSelected(true);
    } else if (id == R.id.face_gender_cl) {
      // Only switching needs the network; without it neither the listener nor the cards change.
      if (!NetworkUtils.isNetworkAvailable(getContext())) {
        ToastUtils.showToast(getContext(),
            getResources().getString(R.string.face_error_no_network_toast));
        return;
      }
      if (listener != null) {
        listener.onOptionSelected(options[1]);
      }
      resetSelection();
      genderCard.setCardBackgroundColor(
          getContext().getResources().getColor(R.color.colorPrimaryDark));
      genderIcon.setImageResource(options[1].getSelectedIcon());
      genderIcon.setSelected(true);
      genderText.setSelected(true);
    }
  }

  /**
   * This updates both the visible icon and options[1], so a later resetSelection restores the
   * matching gender icon. It must be called after inflation, because the views are null before
   * then.
   */
  public void setGender(boolean isFemale) {
    if (isFemale) {
      genderIcon.setImageResource(R.drawable.icon_face_female);
      options[1].setOriginalIcon(R.drawable.icon_face_female);
      options[1].setTextRes(R.string.face_female);
    } else {
      genderIcon.setImageResource(R.drawable.icon_face_male);
      options[1].setOriginalIcon(R.drawable.icon_face_male);
      options[1].setTextRes(R.string.face_male);
    }
    genderText.setText(options[1].getTextRes());
  }

  /**
   * Each card gets its option's originalIcon back, which setGender may have replaced for the
   * switch card.
   */
  private void resetSelection() {
    genderNowCard.setCardBackgroundColor(
        getContext().getResources().getColor(R.color.face_no_select));
    genderNowIcon.setImageResource(options[0].getOriginalIcon());
    genderNowIcon.setSelected(false);
    genderNowText.setSelected(false);
    genderCard.setCardBackgroundColor(
        getContext().getResources().getColor(R.color.face_no_select));
    genderIcon.setImageResource(options[1].getOriginalIcon());
    genderIcon.setSelected(false);
    genderText.setSelected(false);
  }

  @Override
  public void setSel(String genderType) {
    if("gender_now".equals(genderType)) {
      selectedIndex = 0;
    } else if("contrary".equals(genderType)){
      selectedIndex = 1;
    }
  }

}
