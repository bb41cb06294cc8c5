/*
 * Screen that shows a bitmap handed over through the static setPendingBitmap and asks for one
 * gender and one ethnicity from two single-choice grids. setPendingBitmap must be called before
 * start; with no bitmap, onCreate finishes at once. onCreate binds views, wires the top bar and
 * both lists, then posts a delayed animation that shrinks the photo cards and reveals the options.
 * On confirm, the chosen keys go into the MergeBean, and the bitmap and bean are passed to
 * GrowOldActivity. onDestroy clears the static bitmap.
 */
package com.module.face.controller;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.library.base.BaseActivity;
import com.library.utils.DensityUtils;
import com.library.utils.FileUtils;
import com.library.utils.ThreadUtils;
import com.module.edit.view.EditTopBarView;
import com.module.face.adapter.EthnicityListAdapter;
import com.module.face.adapter.GridSpacingItemDecoration;
import com.module.face.bean.EthnicityBean;
import com.module.face.bean.MergeBean;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnalyticsEvent;
import unnamed.AppPaths;
import unnamed.DisplayUtils;

public class ChooseEthnicityActivity
        extends BaseActivity
        implements View.OnClickListener {
    /**
     * Returned by getPageName; it is the same text the back event sends as eb_key1.
     */
    private String pageName = "face template";

    private EditTopBarView topBar;

    /**
     * Read from the "key_merge" extra or created fresh; confirm writes the gender and ethnicity
     * keys into it.
     */
    private MergeBean mergeBean;

    private RecyclerView genderRecycler;

    private EthnicityListAdapter genderAdapter;

    private RecyclerView ethnicityRecycler;

    private EthnicityListAdapter ethnicityAdapter;

    private Button confirmButton;

    private ImageView faceView;

    /**
     * Static so it can be set before the activity exists; it is shared by every instance, so a
     * launch sees whatever was set last.
     */
    private static Bitmap pendingBitmap;

    private CardView topCard;

    private CardView innerCard;

    private LinearLayout itemLayout;


    /**
     * Adds no extras, so a launch through this method always gets the fresh MergeBean fallback in
     * onCreate.
     */
    public static void start(Context activity) {

        Intent intent = new Intent(activity, ChooseEthnicityActivity.class);

        activity.startActivity(intent);

    }

    public static void setPendingBitmap(Bitmap pendingBitmap) {

        ChooseEthnicityActivity.pendingBitmap = pendingBitmap;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_ethnicity);

        if(getIntent() != null)
            mergeBean = getIntent().getParcelableExtra("key_merge");

        if(mergeBean == null)
            mergeBean = new MergeBean();

        // With no bitmap there is nothing to show; returning here skips all view setup, so no
        // later code runs against unbound views.
        if(pendingBitmap == null) {

            finish();

            return;

        }

        bindViews();

        setupTopBar();

        setupGenderList();

        setupEthnicityList();

        startEntranceAnimation();

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Drops only this class's static reference; the next launch needs a new setPendingBitmap
        // call or it closes immediately.
        pendingBitmap = null;

    }

    @Override
    public String getPageName() {

        return pageName;

    }

    private void bindViews() {

        topBar = findViewById(R.id.choose_top_bar);

        genderRecycler = findViewById(R.id.choose_eth_gender_rv);

        ethnicityRecycler = findViewById(R.id.choose_eth_rv);

        faceView = findViewById(R.id.choose_face_view);

        confirmButton = findViewById(R.id.choose_eth_confirm_btn);

        topCard = findViewById(R.id.choose_top_card);

        innerCard = findViewById(R.id.choose_inner_card);

        itemLayout = findViewById(R.id.choose_item_layout);

    }

    /**
     * Besides the top bar, this turns off change animations on both lists so setData rebinds don't
     * cross-fade cards on each tap. It also attaches the confirm listener and shows the bitmap. It
     * must run after bindViews, because every view field is used here.
     */
    private void setupTopBar() {

        // Prepares the face directory on a background thread to keep file I/O off the main thread;
        // nothing here waits for it.
        ThreadUtils.execute(new Runnable() {

            @Override
            public void run() {

                FileUtils.prepareDir(AppPaths.FACE_DIR);

            }

        });

        topBar.setTitle(R.string.func_face_title);

        topBar.setSaveViewisShow(false);

        topBar.setOnEditTopBarClickListener(new EditTopBarView.ClickListener() {

            @Override
            public void onTopBarClick(View view, int viewId) {

                // Only viewId 0 is handled: it logs the back event and closes the screen.
                if(viewId == 0) {

                    AnalyticsEvent.create("back_c")
                            .put("eb_key1", "face template")
                            .send();

                    finish();

                }
            }
        });

        ((SimpleItemAnimator) genderRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        ((SimpleItemAnimator) ethnicityRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        confirmButton.setOnClickListener(this);

        faceView.setImageBitmap(pendingBitmap);

    }

    /**
     * Both genders start unselected, so confirm cannot proceed until one is tapped.
     */
    private void setupGenderList() {

        EthnicityBean female = new EthnicityBean("female",
                false, R.drawable.eth_female, R.string.char_female);

        EthnicityBean male = new EthnicityBean("male",
                false, R.drawable.eth_male, R.string.char_male);

        List<EthnicityBean> genders = new ArrayList<>();

        genders.add(female);

        genders.add(male);

        genderAdapter = new EthnicityListAdapter(genders);

        genderRecycler.setAdapter(genderAdapter);

        genderRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        // Two columns put female and male on one row, spaced 9dp converted to pixels.
        genderRecycler.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtils.dpToPx(9.0F), false));

        genderAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                AnalyticsEvent.create("face_template_gender_c")
                        .send();

                List<EthnicityBean> beans = (List<EthnicityBean>) genderAdapter.getData();

                // Single choice: each bean's flag becomes whether it is the tapped row, and
                // setData replaces and rebinds it. Tapping male (position 1) leaves female false
                // and male true; tapping a selected row keeps it selected.
                for (int i = 0, size = beans.size(); i < size; i++) {

                    EthnicityBean bean = beans.get(i);

                    bean.setSelected(i == position);

                    genderAdapter.setData(i, bean);

                }

                // Enabled after a tap in either list, so onClick still checks that both lists hold
                // a choice.
                confirmButton.setEnabled(true);

            }

        });

    }

    /**
     * Four ethnicity options, all unselected at first, laid out in two columns with the same
     * single-choice handling as the gender list.
     */
    private void setupEthnicityList() {

        EthnicityBean white = new EthnicityBean("white",
                false, R.drawable.eth_white, R.string.nation_white);

        EthnicityBean black = new EthnicityBean("black",
                false, R.drawable.eth_black, R.string.nation_black);

        EthnicityBean yellow = new EthnicityBean("yellow",
                false, R.drawable.eth_yellow, R.string.nation_yellow);

        EthnicityBean australoid = new EthnicityBean("australoid",
                false, R.drawable.eth_australoid, R.string.nation_australoid);

        List<EthnicityBean> ethnicities = new ArrayList<>();

        ethnicities.add(white);

        ethnicities.add(black);

        ethnicities.add(yellow);

        ethnicities.add(australoid);

        ethnicityAdapter = new EthnicityListAdapter(ethnicities);

        ethnicityRecycler.setAdapter(ethnicityAdapter);

        ethnicityRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        ethnicityRecycler.addItemDecoration(new GridSpacingItemDecoration(2, DisplayUtils.dpToPx(15.0F), DisplayUtils.dpToPx(7.0F), 4, false));

        ethnicityAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                AnalyticsEvent.create("face_template_ethnicity_c")
                        .send();

                List<EthnicityBean> beans = (List<EthnicityBean>) ethnicityAdapter.getData();

                // With four items, tapping position 2 leaves only yellow selected and rebinds all
                // four rows.
                for (int i = 0, size = beans.size(); i < size; i++) {

                    EthnicityBean bean = beans.get(i);

                    bean.setSelected(i == position);

                    ethnicityAdapter.setData(i, bean);

                }

                confirmButton.setEnabled(true);

            }

        });

    }

    /**
     * Runs 600 ms after being posted, then starts three 1000 ms int animators together. The outer
     * card shrinks from 258dp to 92dp, its top margin from 120dp to 24dp, and the inner card from
     * 248dp to 88dp. The option layout becomes visible as they start, not when they end.
     */
    private void startEntranceAnimation() {

        topCard.postDelayed(new Runnable() {

            @Override
            public void run() {

                // Pixel values depend on density: on a 3x screen this runs from 774 to 276 px.
                ValueAnimator outerSizeAnimator =  ValueAnimator.ofInt(DensityUtils.dpToPx(ChooseEthnicityActivity.this, 258), DensityUtils.dpToPx(ChooseEthnicityActivity.this, 92));

                outerSizeAnimator.setDuration(1000);

                outerSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        int value = (Integer) animation.getAnimatedValue();

                        topCard.getLayoutParams().height = value;

                        topCard.getLayoutParams().width = value;

                        topCard.requestLayout();

                        // A radius of half the side keeps the square card a circle on every frame;
                        // 276 px gives 138, and an odd side rounds the radius down.
                        topCard.setRadius(value / 2);

                    }

                });

                ValueAnimator topMarginAnimator =  ValueAnimator.ofInt(DensityUtils.dpToPx(ChooseEthnicityActivity.this, 120), DensityUtils.dpToPx(ChooseEthnicityActivity.this, 24));

                topMarginAnimator.setDuration(1000);

                topMarginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        int value = (Integer) animation.getAnimatedValue();

                        // Assumes topCard sits in a LinearLayout; another parent type would make
                        // this cast throw ClassCastException.
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) topCard.getLayoutParams();

                        // Only the top margin moves; left, right and bottom are set to 0 on every
                        // frame.
                        lp.setMargins(0, value, 0, 0);

                        topCard.requestLayout();

                    }

                });

                // The inner card is 10dp smaller than the outer one at the start and 4dp at the
                // end, so the ring between them thins as both shrink together.
                ValueAnimator innerSizeAnimator =  ValueAnimator.ofInt(DensityUtils.dpToPx(ChooseEthnicityActivity.this, 248), DensityUtils.dpToPx(ChooseEthnicityActivity.this, 88));

                innerSizeAnimator.setDuration(1000);

                innerSizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        int value = (Integer) animation.getAnimatedValue();

                        innerCard.getLayoutParams().height = value;

                        innerCard.getLayoutParams().width = value;

                        innerCard.requestLayout();

                        innerCard.setRadius(value / 2);

                    }

                });

                outerSizeAnimator.start();

                topMarginAnimator.start();

                innerSizeAnimator.start();

                itemLayout.setVisibility(View.VISIBLE);

            }

        }, 600);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(id == R.id.choose_eth_confirm_btn) {

            // Selection is read from the adapters' beans, which the click handlers keep up to
            // date, rather than from separate fields.
            List<EthnicityBean> genders = (List<EthnicityBean>) genderAdapter.getData();

            List<EthnicityBean> ethnicities = (List<EthnicityBean>) ethnicityAdapter.getData();

            EthnicityBean gender = findCheckedItem(genders);

            EthnicityBean ethnicity = findCheckedItem(ethnicities);

            // Gender is checked first, so with neither chosen only the gender hint shows.
            if(gender == null) {

                Toast.makeText(this, R.string.hint_no_gender, Toast.LENGTH_SHORT).show();

                return;

            }

            if(ethnicity == null) {

                Toast.makeText(this, R.string.hint_no_ethnicity, Toast.LENGTH_SHORT).show();

                return;

            }

            mergeBean.setGender(gender.getKey());

            mergeBean.setEthnicity(ethnicity.getKey());

            // The event value joins both keys, e.g. "female_white".
            AnalyticsEvent.create("face_template_c")
                    .put("eb_key1", gender.getKey() + "_" + ethnicity.getKey())
                    .send();

            // The bitmap goes through GrowOldActivity's static setter before it starts, in the
            // same way this screen receives it. This screen is not finished, so going back returns
            // here.
            GrowOldActivity.setSourceBitmap(pendingBitmap);

            GrowOldActivity.start(this, mergeBean);

        }

    }

    /**
     * Returns the first selected bean in list order, or null for an empty list or no selection.
     * The click handlers keep at most one bean selected per list.
     */
    public EthnicityBean findCheckedItem(List<EthnicityBean> beans) {

        for (int i = 0; i < beans.size(); i++) {

            EthnicityBean ethnicityBean = beans.get(i);

            if(ethnicityBean.isSelected())
                return ethnicityBean;

        }

        return null;

    }

}
