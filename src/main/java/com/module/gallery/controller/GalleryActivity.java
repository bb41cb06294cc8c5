/*
 * Shows the device's photos in two album tabs, with an optional sub-album page, and handles each
 * tapped photo according to a mode read from the launch intent or a router URI. Some modes hand
 * the photo straight back to the caller as a result. Others open the editor or preview, or run
 * face detection and continue to the ethnicity screen. Collage and template modes collect photos
 * into a horizontal strip before moving on. The selectedMedia list is shared by the activity and
 * the strip adapter, and notifyMediaChanged keeps the album fragments' selection marks in step
 * with it.
 */
package com.module.gallery.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.ai.landmark.FaceDetector;
import com.ai.landmark.FaceInfo;
import com.flyco.tablayout.SlidingTabLayout;
import com.library.base.PermissionBaseActivity;
import com.library.utils.BitmapUtils;
import com.library.utils.SpanUtils;
import com.library.utils.ThreadUtils;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.collage.activity.CollageActivity;
import com.module.db.TemplateEntity;
import com.module.edit.bean.AlbumBean;
import com.module.edit.bean.MediaBean;
import com.module.edit.controller.PictureEditActivity;
import com.module.edit.controller.PicturePreviewActivity;
import com.module.face.controller.ChooseEthnicityActivity;
import com.module.gallery.view.MediaFragment;
import com.module.store.LocalResManager;
import com.module.store.activity.StoreActivity;
import com.module.template.activity.TemplateActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import unnamed.BaseRecyclerAdapter;
import unnamed.CommonDialog;
import unnamed.DialogClickListener;
import unnamed.EventLogger;
import unnamed.EventTracker;
import unnamed.FaceCheckCallback;
import unnamed.ImagePicker;
import unnamed.MediaPagerAdapter;
import unnamed.PageNameProvider;
import unnamed.ScreenUtils;
import unnamed.SelectedMediaAdapter;

public class GalleryActivity extends PermissionBaseActivity implements PageNameProvider, View.OnClickListener, MediaFragment.OnMediaSelectedListener, FaceCheckCallback {
    /**
     * One MediaFragment tab is built for each entry, in this order, so there are two tabs; type 0
     * is also the type used for the sub-album fragment.
     */
    public static final int[] albumTypes = {0, 1};

    /**
     * CLEAR_TOP removes any activities stacked above an existing gallery. shouldSkipLaunch is
     * consulted only when the caller will also be finished, and the caller is finished only after
     * the new activity has been started.
     */
    public static void launch(Activity activity, boolean finishCurrentActivity) {
        if (finishCurrentActivity && shouldSkipLaunch(activity)) {
            return;
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        if (finishCurrentActivity) {
            activity.finish();
        }
    }

    /**
     * No CLEAR_TOP here; the extra makes every plain pick open PictureEditActivity with this
     * function instead of the preview.
     */
    public static void launchWithEditFunc(Activity activity, int editFunc) {
        if (shouldSkipLaunch(activity)) {
            return;
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("edit_func", editFunc);
        activity.startActivity(intent);
    }

    /**
     * Opens collage mode with the strip seeded from selectedMedia; if the list is null,
     * handleIntent keeps whatever list the activity already held.
     */
    public static void launchCollage(Activity activity, ArrayList<MediaBean> selectedMedia) {
        if (shouldSkipLaunch(activity)) {
            return;
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_collage", true);
        intent.putParcelableArrayListExtra("select_path_list", selectedMedia);
        activity.startActivity(intent);
    }

    public static void launchTemplate(Activity activity, @NonNull String pkgName, ArrayList<MediaBean> selectedMedia) {
        launchTemplateAndFinish(activity, pkgName, selectedMedia, false);
    }

    /**
     * handleIntent finishes the gallery if pkgName is empty, if no local template matches it, or
     * if the template's photo count is zero or negative.
     */
    public static void launchTemplateAndFinish(Activity activity, @NonNull String pkgName, ArrayList<MediaBean> selectedMedia, boolean finishCurrentActivity) {
        if (shouldSkipLaunch(activity)) {
            return;
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("is_template", true);
        intent.putExtra("data_template_pkg_name", pkgName);
        intent.putParcelableArrayListExtra("select_path_list", selectedMedia);
        activity.startActivity(intent);
        if (finishCurrentActivity) {
            activity.finish();
        }
    }

    /**
     * Face fusion mode hides the camera button and sends each pick through face detection rather
     * than to the editor.
     */
    public static void launchForFaceFusion(Activity activity) {
        if (shouldSkipLaunch(activity)) {
            return;
        }
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("key_extra_is_for_face_funsion", true);
        activity.startActivity(intent);
    }

    /**
     * Result modes skip shouldSkipLaunch; the first photo tapped is returned under
     * "change_media_bean" and the gallery then finishes.
     */
    public static void launchForCollageResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("is_for_collage", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchForTemplateChange(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("is_for_template_change", true);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchForAdd(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("is_for_add", true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Always returns false, so every guarded launcher goes ahead.
     */
    private static boolean shouldSkipLaunch(Activity activity) {
        return false;
    }

    /**
     * Builds the query that parseRouterUri reads back when no edit_func extra is present; for
     * example editFunc 3 with funcData "abc" yields edit_func=3&edit_func_data=abc& after the
     * path.
     */
    public static String buildRouterUrl(int editFunc, String funcData) {
        return "router://camera-funfun/Gallery?" + "edit_func=" + editFunc + "&" + "edit_func_data=" + funcData + "&";
    }

    /**
     * Photos collected in collage or template mode. The strip adapter is built over this same
     * instance, and onActivityResult refills it in place so that link holds; handleIntent swaps in
     * a new list only when the intent carries one.
     */
    private ArrayList<MediaBean> selectedMedia = new ArrayList<>();

    private View mediaSelectContent;
    private TextView selectCountTipsLeft;
    private TextView selectCountTips;
    private RecyclerView selectedRecyclerView;
    private View selectOkButton;
    private SelectedMediaAdapter selectedAdapter;

    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;
    private ImageView cameraButton;
    private View loadingView;
    private MediaPagerAdapter pagerAdapter;
    private boolean pickMode;
    /**
     * True from the start of a face-fusion decode until 500 ms after the detection result is
     * shown; taps during that window are ignored.
     */
    private boolean isDetecting;
    private boolean forCollage;
    private boolean forAdd;
    private boolean isCollage;
    private boolean isTemplate;
    // 模板换图：选中后直接返回结果，不需要弹出小图列表
    private boolean forTemplateChange;
    /**
     * -1 means no edit function; a pick then opens the preview rather than the editor.
     */
    private int editFunc;
    private String routerEditData;
    private boolean faceFusionMode;
    /**
     * Set only in template mode, from the template's photo count; the strip must hold exactly this
     * many photos before OK proceeds.
     */
    private int maxSelectCount;
    private String templatePkgName;
    private CommonDialog selectDialog;


    /**
     * bindViews must run before handleIntent, which changes the strip's views, and handleIntent
     * must run before initTabsAndPager, which reads faceFusionMode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        bindViews();
        handleIntent(getIntent());
        initTabsAndPager();
        initSubViews();

        initAd();
    }

    /**
     * Does nothing if the picker is already running; otherwise it sets this activity as the
     * face-check callback, so checkFaceDetectResult fires once processing ends.
     */
    private void showImagePicker() {
        if (ImagePicker.getInstance().isRunning()) {
            return;
        }
        ImagePicker.getInstance()
                .setLimit(70)
                .setCallback(this)
                .setCrop(false)
                .start();
        ImagePicker.getInstance().open(this, 0, ScreenUtils.screenWidth, ScreenUtils.screenHeight);
    }

    /**
     * Making the strip container clickable lets it consume touches itself, so taps on its empty
     * area do not reach the photo grid underneath.
     */
    private void bindViews() {
        mediaSelectContent = findViewById(R.id.media_select_content);
        mediaSelectContent.setClickable(true);
        mediaSelectContent.setFocusable(true);
        selectedRecyclerView = findViewById(R.id.selected_content_recycler_view);
        selectOkButton = findViewById(R.id.select_ok);
        selectCountTipsLeft = findViewById(R.id.select_count_tips_left);
        selectCountTips = findViewById(R.id.select_count_tips);

        selectOkButton.setOnClickListener(this);
    }

    @NonNull
    @Override
    protected List<String> getRequiredPermissions() {
        List<String> permissionList = new ArrayList<>(1);
        permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return permissionList;
    }

    @Override
    protected int getPermissionTipsRes() {
        return R.string.tips_of_gallery_permission;
    }

    /**
     * The pager adapter is refreshed whether or not the permission was granted.
     */
    @Override
    protected void onPermissionResult(boolean granted) {
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs from onCreate and again from onNewIntent, re-reading every mode flag from the given
     * intent. pickMode is only ever set to true here. An explicit edit_func extra takes precedence
     * over the router URI.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_GET_CONTENT) || TextUtils.equals(action, Intent.ACTION_PICK)) {
            pickMode = true;
        }

        editFunc = intent.getIntExtra("edit_func", -1);
        if (editFunc == -1) {
            parseRouterUri(intent);
        }

        isCollage = intent.getBooleanExtra("is_collage", false);
        forCollage = intent.getBooleanExtra("is_for_collage", false);
        forAdd = intent.getBooleanExtra("is_for_add", false);
        isTemplate = intent.getBooleanExtra("is_template", false);
        faceFusionMode = intent.getBooleanExtra("key_extra_is_for_face_funsion", false);
        forTemplateChange = intent.getBooleanExtra("is_for_template_change", false);

        // finish() only schedules closing, so the rest of this method still runs and sets up the
        // strip even when the template is rejected.
        if (isTemplate) {
            templatePkgName = intent.getStringExtra("data_template_pkg_name");
            if (TextUtils.isEmpty(templatePkgName)) {
                finish();
            } else {
                TemplateEntity templateEntity = LocalResManager.getInstance().findTemplate(templatePkgName);
                if (templateEntity != null) {
                    maxSelectCount = templateEntity.getTemplateInfo().getPhotoCount();
                    if (maxSelectCount <= 0) {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        }

        // A missing list leaves the current selectedMedia in place, so a relaunch without the
        // extra keeps earlier picks.
        ArrayList<MediaBean> list = intent.getParcelableArrayListExtra("select_path_list");
        if (list != null) {
            selectedMedia = list;
        }

        // The strip is shown only for isCollage or isTemplate. The result modes use
        // isCollageMode/isTemplateMode but never show it.
        if (isCollage || isTemplate) {
            mediaSelectContent.setVisibility(View.VISIBLE);
            if (isCollage) {
                selectCountTipsLeft.setText(getString(R.string.gallery_select_tips_1));
            } else if (isTemplate) {
                // Template tip reads text, count, text, with the count in the accent colour; for
                // maxSelectCount 4 the highlighted span is " 4 ".
                selectCountTipsLeft.setText(new SpanUtils()
                        .append(getString(R.string.gallery_select_tips_2))
                        .setForegroundColor(Color.parseColor("#333333"))
                        .append(" " + maxSelectCount + " ")
                        .setForegroundColor(Color.parseColor("#ff6671"))
                        .append(getString(R.string.gallery_select_tips_3))
                        .setForegroundColor(Color.parseColor("#333333"))
                        .create());
            }

            initRecyclerView();

            updateSelectState();
        } else {
            mediaSelectContent.setVisibility(View.GONE);
        }

        if (isCollageMode()) {
            PageTracker.track("gallery_collage");
        }

        if (isTemplateMode()) {
            PageTracker.track("gallery_template");
        }
    }

    public boolean isCollageMode() {
        return isCollage || forCollage || forAdd;
    }

    public boolean isTemplateMode() {
        return isTemplate || forTemplateChange;
    }

    /**
     * The count label always reflects the list size. Template modes need exactly maxSelectCount
     * photos for the active OK background, while other modes need at least one. For example, 2 of
     * 3 template photos leaves OK grey.
     */
    private void updateSelectState() {
        selectCountTips.setText(String.format(getString(R.string.gallery_select_tips_4), String.valueOf(selectedMedia.size())));

        if (selectedMedia.size() > 0) {
            if (isTemplateMode()) {
                if (selectedMedia.size() == maxSelectCount) {
                    selectOkButton.setBackgroundResource(R.drawable.btn_collage_ok);
                } else {
                    selectOkButton.setBackgroundResource(R.drawable.btn_collage_choice_grey);
                }
            } else {
                selectOkButton.setBackgroundResource(R.drawable.btn_collage_ok);
            }
        } else {
            selectOkButton.setBackgroundResource(R.drawable.btn_collage_choice_grey);
        }

    }

    /**
     * The 200 ms remove duration set below also sets how long itemClickListener blocks further
     * taps (twice this value).
     */
    private void initRecyclerView() {
        // The adapter is built over selectedMedia, and again when onNewIntent brings a new list.
        if ((isCollage || isTemplate) && (selectedAdapter == null || selectedAdapter.getData() != selectedMedia)) {
            selectedAdapter = new SelectedMediaAdapter(this, selectedMedia);
            selectedAdapter.setOnItemClickListener(itemClickListener);

            LinearLayoutManager layoutManager = new LinearLayoutManager(GalleryActivity.this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            selectedRecyclerView.setLayoutManager(layoutManager);
            selectedRecyclerView.setAdapter(selectedAdapter);

            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
            itemAnimator.setAddDuration(200);
            itemAnimator.setRemoveDuration(200);
            selectedRecyclerView.setItemAnimator(itemAnimator);
        }
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes show up in the strip state.
     */
    public List<MediaBean> getSelectedMedia() {
        return selectedMedia;
    }

    /**
     * If edit_func is missing or not a number, parseInt throws and editFunc is reset to -1;
     * routerEditData is then left unread because the exception comes first.
     */
    private void parseRouterUri(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        try {
            editFunc = Integer.parseInt(uri.getQueryParameter("edit_func"));
            routerEditData = uri.getQueryParameter("edit_func_data");
        } catch (Exception e) {
            editFunc = -1;
        }
    }

    /**
     * The ConstraintLayout group shows and hides its referenced views together. In face fusion
     * mode the camera button is left out of the group, so showing the group again after a
     * sub-album does not bring it back.
     */
    private void initTabsAndPager() {
        topGroup = findViewById(R.id.gallery_top_group);
        if (faceFusionMode) {
            topGroup.setReferencedIds(new int[]{R.id.gallery_tab_layout, R.id.gallery_view_pager});
        } else {
            topGroup.setReferencedIds(new int[]{R.id.gallery_tab_layout, R.id.gallery_camera, R.id.gallery_view_pager});
        }
        tabLayout = findViewById(R.id.gallery_tab_layout);
        backButton = findViewById(R.id.gallery_back);
        backButton.setOnClickListener(this);
        cameraButton = findViewById(R.id.gallery_camera);
        if (cameraButton.getVisibility() == View.VISIBLE && faceFusionMode) {
            cameraButton.setVisibility(View.GONE);
        }
        cameraButton.setOnClickListener(this);

        loadingView = findViewById(R.id.loading_animation);
        loadingView.setVisibility(View.GONE);

        viewPager = findViewById(R.id.gallery_view_pager);
        List<MediaFragment> fragmentList = new ArrayList<>(albumTypes.length);
        for (int type : albumTypes) {
            // Top-level tabs pass a null album id; only showSubAlbums passes a real one.
            MediaFragment mediaFragment = MediaFragment.newInstance(type, null);
            mediaFragment.setOnMediaSelectedListener(GalleryActivity.this);
            fragmentList.add(mediaFragment);
        }

        pagerAdapter = new MediaPagerAdapter(getSupportFragmentManager(), this, fragmentList);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * topGroup and subGroup are swapped between visible and hidden by showSubAlbums and
     * hideSubAlbums; onBackPressed reads topGroup to tell which page is showing.
     */
    private Group topGroup;
    private Group subGroup;
    private MediaFragment subAlbumsFragment;
    private TextView subTitle;

    /**
     * The sub-album page starts hidden until an album is chosen.
     */
    private void initSubViews() {
        subGroup = findViewById(R.id.gallery_sub_group);
        subGroup.setReferencedIds(new int[]{R.id.gallery_sub_title, R.id.gallery_sub_container});
        subGroup.setVisibility(View.GONE);

        subTitle = findViewById(R.id.gallery_sub_title);
    }

    private void initAd() {
        ViewGroup gridBanner = findViewById(R.id.ad_container);
    }


    /**
     * Ignores a null album. Otherwise it hides the tabs with INVISIBLE so their layout space is
     * kept, and adds a fresh fragment filtered to the album's id under a tag. The tag lets
     * hideSubAlbums find that fragment again.
     */
    private void showSubAlbums(AlbumBean bean) {
        if (bean == null) {
            return;
        }

        subGroup.setVisibility(View.VISIBLE);
        topGroup.setVisibility(View.INVISIBLE);
        subTitle.setText(bean.getName());
        subAlbumsFragment = MediaFragment.newInstance(0, bean.getAlbumId());
        subAlbumsFragment.setOnMediaSelectedListener(GalleryActivity.this);

        getSupportFragmentManager().beginTransaction().add(R.id.gallery_sub_container, subAlbumsFragment, "tag_sub_albums").commit();
    }

    /**
     * Restores the tabs even when no tagged fragment is found; only the fragment removal depends
     * on the lookup.
     */
    private void hideSubAlbums() {
        subGroup.setVisibility(View.GONE);
        topGroup.setVisibility(View.VISIBLE);

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_sub_albums");
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(fragment).commit();
    }

    /**
     * Re-reads the modes so a gallery brought back by CLEAR_TOP picks up the new intent's flags
     * and list.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * isShown is true only while the tab group and its ancestors are visible; otherwise back
     * closes the sub-album page instead of leaving.
     */
    @Override
    public void onBackPressed() {
        if (topGroup.isShown()) {
            super.onBackPressed();
        } else {
            hideSubAlbums();
        }
    }

    @Override
    public void onAlbumSelected(AlbumBean bean) {
        showSubAlbums(bean);
    }

    /**
     * Checks run in priority order: pick intents, then the collage/add result modes, then template
     * change. These return the launching intent itself with the photo added, so the caller gets
     * its own extras back too. Only after that come the single-photo flows and finally strip
     * collection.
     */
    @Override
    public void onMediaSelected(final MediaBean bean, boolean preChecked, int index) {
        if (pickMode) {
            Intent data = getIntent();
            data.setData(bean.uri);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        if (forCollage || forAdd) {
            Intent data = getIntent();
            data.putExtra("change_media_bean", bean);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        if (forTemplateChange) {
            Intent data = getIntent();
            data.putExtra("change_media_bean", bean);
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // This branch covers single-photo flows, where no strip is in use.
        if (!isCollage && !isTemplate) {
            if (faceFusionMode) {
                // Drops taps while a detection is in flight, so only one photo is examined at a
                // time.
                if (isDetecting) {
                    return;
                }
                loadingView.setVisibility(View.VISIBLE);
                isDetecting = true;
                ThreadUtils.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        // 换脸/脸部检测耗时，这里要异步的去处理
                        Bitmap bitmap = BitmapUtils.decodeBitmap(GalleryActivity.this, bean.uri, bean.mimeType);
                        // A photo that cannot be decoded is reported on the main thread, and
                        // detection state is cleared so the next tap is accepted.
                        if (bitmap == null) {
                            ThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(GalleryActivity.this, getResources().getString(R.string.face_discern_for_gallery_select), Toast.LENGTH_SHORT).show();

                                    loadingView.setVisibility(View.GONE);
                                }
                            });
                            isDetecting = false;
                            pendingMedia = null;
                            return;
                        }
                        // Stored before processing starts so checkFaceDetectResult can decode the
                        // same photo again once the result arrives.
                        pendingMedia = bean;
                        showImagePicker();
                        ImagePicker.getInstance().processBitmap(bitmap);
                    }
                });
            } else {
                if (editFunc != -1) {
                    PictureEditActivity.start(this, bean, editFunc, routerEditData);
                } else {
                    PicturePreviewActivity.start(GalleryActivity.this, bean, preChecked);
                }
            }
        } else {
            // Collage caps the strip at 12. Template mode shows tips_5 when the strip is exactly
            // full and tips_6 when it holds more than allowed, for example from a seeded list.
            if (isCollage && selectedMedia.size() >= 12) {
                Toast.makeText(GalleryActivity.this, String.format(getString(R.string.gallery_select_tips_5), "12"), Toast.LENGTH_SHORT).show();
                return;
            }
            if (isTemplate) {
                if (selectedMedia.size() == maxSelectCount) {
                    Toast.makeText(GalleryActivity.this, String.format(getString(R.string.gallery_select_tips_5), String.valueOf(maxSelectCount)), Toast.LENGTH_SHORT).show();
                    return;
                } else if (selectedMedia.size() > maxSelectCount) {
                    Toast.makeText(GalleryActivity.this, String.format(getString(R.string.gallery_select_tips_6), String.valueOf(maxSelectCount)), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Photos without a file path are never added to the strip.
            if (bean.path == null) {
                return;
            }
            // Appends at the end of the strip, then scrolls to the last index of selectedMedia.
            selectedAdapter.addItem(selectedMedia.size(), bean);
            selectedRecyclerView.smoothScrollToPosition(selectedMedia.size() - 1);

            // Refreshes selection marks for this photo in the tab fragments and, if one exists,
            // the sub-album fragment.
            notifyMediaChanged(bean);

            updateSelectState();
        }
    }

    /**
     * Tapping a strip item removes it. Clicks are disabled first, so rapid taps cannot remove
     * items while an earlier remove is still animating. A position the adapter cannot resolve
     * re-enables clicks and does nothing.
     */
    private BaseRecyclerAdapter.OnItemClickListener itemClickListener = new BaseRecyclerAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (!selectedAdapter.isClickEnabled() || selectedMedia == null) {
                return;
            }
            selectedAdapter.setClickEnabled(false);
            synchronized (selectedMedia) {
                MediaBean bean = null;
                try {
                    bean = selectedAdapter.getItem(position);
                } catch (Exception e) {
                }
                if (bean == null) {
                    selectedAdapter.setClickEnabled(true);
                    return;
                }

                notifyMediaChanged(bean);
                // With the 200 ms animator from initRecyclerView, clicks come back after 400 ms,
                // twice the remove duration.
                if (selectedRecyclerView.getItemAnimator() != null) {
                    selectedAdapter.removeItem(position);
                    // 等删除动画结束后再恢复点击
                    selectedRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectedAdapter.setClickEnabled(true);
                        }
                    }, selectedRecyclerView.getItemAnimator().getRemoveDuration() * 2L);
                } else {
                    selectedAdapter.removeItem(position);
                    selectedAdapter.setClickEnabled(true);
                }

                updateSelectState();
            }
            // Logging runs after the lock is released and even when the tap was ignored above.
            if (isCollageMode()) {
                EventLogger.create("gallery_collage_delete_c").send();
            } else if (isTemplateMode()) {
                EventLogger.create("gallery_template_delete_c").send();
            }
        }
    };

    /**
     * onActivityResult passes null after replacing the whole list rather than a single photo.
     */
    private void notifyMediaChanged(MediaBean bean) {
        pagerAdapter.notifyMediaChanged(bean);
        if (subAlbumsFragment != null) {
            subAlbumsFragment.notifyMediaChanged(bean);
        }
    }

    /**
     * Request code 1 is the one onClick passes to CollageActivity, whose returned list replaces
     * the selection in place. A new adapter is attached over the refilled list, and the strip
     * scrolls to its end when it holds more than one photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 1 && data != null) {
            ArrayList<MediaBean> list = data.getParcelableArrayListExtra("select_path_list");
            if (list != null) {
                selectedMedia.clear();
                selectedMedia.addAll(list);
            }

            selectedAdapter = new SelectedMediaAdapter(this, selectedMedia);
            selectedAdapter.setOnItemClickListener(itemClickListener);
            selectedRecyclerView.setAdapter(selectedAdapter);
            if (selectedMedia.size() > 1) {
                selectedRecyclerView.scrollToPosition(selectedMedia.size() - 1);
            }

            selectedAdapter.setClickEnabled(true);

            notifyMediaChanged(null);

            updateSelectState();
        }
    }

    /**
     * OK does nothing while the strip is empty. Collage goes to CollageActivity for a result.
     * Template mode needs exactly maxSelectCount photos and an available template, and otherwise
     * offers a dialog to get the template.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            onBackPressed();
        } else if (v == cameraButton) {
            CameraPreviewActivity.start(this);
            EventTracker.trackCameraClick();
        } else if (v == selectOkButton) {
            if (selectedMedia.size() == 0) {
                return;
            }

            if (isCollage) {
                EventLogger.create("gallery_collage_ok_c").put("eb_key1", selectedMedia.size()).send();
                CollageActivity.startForResult(this, selectedMedia, 1);
            } else if (isTemplate) {
                if (selectedMedia.size() != maxSelectCount) {
                    Toast.makeText(GalleryActivity.this, String.format(getString(R.string.gallery_select_tips_6), String.valueOf(maxSelectCount)), Toast.LENGTH_SHORT).show();
                    return;
                }

                TemplateEntity templateEntity = LocalResManager.getInstance().findTemplate(templatePkgName);
                if (templateEntity != null && templateEntity.getTemplateInfo().isAvailable()) {
                    EventLogger.create("gallery_template_ok_c").put("eb_key1", templatePkgName).send();
                    TemplateActivity.start(this, selectedMedia, templatePkgName);
                } else {
                    // The dialog is built once and reused. Both buttons close the gallery, and yes
                    // also opens the store first with the current selection.
                    if (selectDialog == null) {
                        selectDialog = new CommonDialog(this);
                        selectDialog.setTitle(R.string.dialog_title);
                        selectDialog.setMessage(R.string.gallery_select_tips_7);
                        selectDialog.setNegativeButton(R.string.dialog_btn_no, new DialogClickListener() {
                            @Override
                            public Object invoke(Object arg) {
                                return handleNegative((View) arg);
                            }

                            public Unit handleNegative(View view) {
                                selectDialog.dismiss();
                                finish();
                                return null;
                            }
                        });
                        selectDialog.setPositiveButton(R.string.dialog_btn_yes, new DialogClickListener() {
                            @Override
                            public Object invoke(Object arg) {
                                return handlePositive((View) arg);
                            }

                            public Unit handlePositive(View view) {
                                StoreActivity.start(GalleryActivity.this, StoreActivity.EnterStoreType.HOME, 3, selectedMedia);
                                selectDialog.dismiss();
                                finish();
                                return null;
                            }
                        });
                    }

                    // Skipped while already showing or while the activity is closing, so repeated
                    // taps do not stack dialogs.
                    if (!selectDialog.isShowing() && !isFinishing()) {
                        selectDialog.show();
                    }
                }
            }
        }
    }

    @Override
    public String getPageName() {
        return "gallery";
    }

    /**
     * Face fusion stops the picker and releases the detector whenever the screen is paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (faceFusionMode) {
            ImagePicker.getInstance().stop();
            FaceDetector.getInstance().release();
        }
    }

    /**
     * The dialog is dismissed here so it does not outlive its window, and the field is cleared.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (selectDialog != null && selectDialog.isShowing()) {
            selectDialog.dismiss();
        }
        selectDialog = null;
    }

    /**
     * The photo behind the current face check, written on the background thread and read in
     * checkFaceDetectResult.
     */
    private MediaBean pendingMedia;

    // 人脸检测完成后的回调
    @Override
    public void checkFaceDetectResult() {
        // Exactly one face is required. A score of 0.5 or lower keeps faceOfSide true, so the
        // photo is rejected. Otherwise the radian angles are converted to degrees, with roll
        // shifted by 180 so a roll of pi reads as 0. Any angle beyond 30 degrees, or an empty face
        // rectangle, rejects the photo. For example, a pitch of 0.6 rad is about 34 degrees and is
        // rejected.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int count = FaceDetector.getInstance().getFaceCount();
                if (count == 1) {
                    FaceInfo faceInfo = FaceDetector.getInstance().getFaceInfo(0);
                    boolean faceOfSide = true;
                    if (faceInfo.score > 0.5f) {
                        float pitch = (float) (180 * faceInfo.pitch / Math.PI);
                        float yaw = (float) (180 * faceInfo.yaw / Math.PI);
                        float roll = (float) (180 * faceInfo.roll / Math.PI) - 180;
                        boolean faceCoordinateInvalid = faceInfo.rect == null || faceInfo.rect.width() <= 0 || faceInfo.rect.height() <= 0;
                        faceOfSide = Math.abs(pitch) > 30 || Math.abs(yaw) > 30 || Math.abs(roll) > 30 || faceCoordinateInvalid;
                    }
                    if (faceOfSide) {
                        Toast.makeText(GalleryActivity.this, getResources().getString(R.string.face_discern_for_gallery_select), Toast.LENGTH_SHORT).show();
                    } else if (pendingMedia != null) {
                        // 到了这一步，直接尝试转成原图，不是原图，就不要了
                        Bitmap picture = BitmapUtils.decodeBitmap(GalleryActivity.this, pendingMedia.uri, pendingMedia.mimeType);
                        if (picture == null) {
                            Toast.makeText(GalleryActivity.this, getResources().getString(R.string.face_discern_for_gallery_select), Toast.LENGTH_SHORT).show();
                        } else {
                            // The bitmap is handed over through a static setter before the
                            // activity starts, because it is not put in the intent.
                            ChooseEthnicityActivity.setPendingBitmap(picture);
                            ChooseEthnicityActivity.start(GalleryActivity.this);
                        }
                    }
                } else {
                    Toast.makeText(GalleryActivity.this, getResources().getString(R.string.face_discern_for_gallery_select), Toast.LENGTH_SHORT).show();
                }
                // Detection state is reset only 500 ms later, so taps in that window are still
                // ignored, and the reset is skipped once the activity is finishing.
                loadingView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }
                        isDetecting = false;
                        loadingView.setVisibility(View.GONE);
                    }
                }, 500);
            }
        });
    }
}
