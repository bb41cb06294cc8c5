/*
 * A bottom-bar panel for choosing stickers, in two tabs: AI stickers, which re-render the whole
 * photo through a filter chain, and decoration stickers, which are browsed as paged packages with
 * a synced icon strip. initStickerList builds the package pages and icons, and
 * setStickerAdditiveView attaches the editing surface; in EDIT mode it also runs face detection,
 * whose result gates AI stickers. Packages that are not ready are downloaded when the user reaches
 * them, while a shared download listener marks them DOWNLOADING. The pendingFirstShow flag keeps
 * tab selections made by code from being reported as user clicks.
 */
package com.module.edit.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.ai.landmark.FaceDetector;
import com.bumptech.glide.Glide;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.utils.DensityUtils;
import com.library.utils.TaskExecutor;
import com.module.AppApplication;
import com.module.camera.bean.ImageDynamicStickerBean;
import com.module.camera.view.BaseRecyclerView;
import com.module.camera.view.ControlPanelDynamicStickerView;
import com.module.edit.adapter.StickerIconAdapter;
import com.module.edit.adapter.StickerPagerAdapter;
import com.module.edit.bean.StickerPackageDataBean;
import com.module.edit.view.base.BaseBarView;
import com.module.filter.base.FilterChain;
import com.module.store.LocalResManager;
import com.module.store.ResDownloadManager;
import com.module.store.activity.StoreActivity;
import com.snail.download.Downloader;
import com.snail.utilsdk.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseRecyclerAdapter;
import unnamed.DetectCallback;
import unnamed.DownloadTask;
import unnamed.EventTracker;
import unnamed.FaceDetectEngine;
import unnamed.IntensityFilter;
import unnamed.LookupFilterGroup;
import unnamed.PluginStickerFilter;
import unnamed.StatEvent;
import unnamed.StickerPackageLoader;

/**
 * Listens to three sources: store-button clicks, the AI sticker panel and the AI/decoration tab
 * bar.
 */
public class StickerChooseBarView extends BaseBarView implements View.OnClickListener,
        ControlPanelDynamicStickerView.DynamicStickerChangeListener, EditBottomBarTwoTitleView.ItemSelectedListener {

    private BaseRecyclerView iconListView;
    private ImageView expandButton;
    private ViewPager viewPager;
    //data
    List<StickerPackageDataBean> stickerPackages;
    StickerIconAdapter iconAdapter;
    StickerPagerAdapter stickerPagerAdapter;
    private View stickerContentView;
    private View decorationPageView;
    private FrameLayout aiStickerPage;
    private ControlPanelDynamicStickerView dynamicStickerPanel;
    /**
     * Time of the last accepted store-button click, used by onClick to drop repeated taps.
     */
    private long lastClickTime;
    private StickerAdditiveView stickerAdditiveView;
    /**
     * Package path of the AI sticker currently applied, or null; background renders compare
     * against it to discard stale results.
     */
    private String aiStickerPkgPath;
    /**
     * Set only when face detection finds at least one face; AI stickers are refused while it is
     * false.
     */
    private boolean hasFace;
    private StoreActivity.StoreEnterListener storeEnterListener;
    private EditBottomBarTwoTitleView bottomTitleBar;
    /**
     * When true, the next onItemSelected is treated as a selection made by code and sends no click
     * event.
     */
    private boolean pendingFirstShow;
    /**
     * Tab last shown: -1 before any tab is shown, 0 for AI, 1 for decoration.
     */
    private int currentTab = -1;

    @Override
    protected String getBarTitle() {
        return getResources().getString(R.string.stickers_label);
    }

    @Override
    public int[] getTransitionExcludeId() {
        return new int[]{R.id.icon_list};
    }

    @Override
    public void setEnterFuncData(String funcData) {
        super.setEnterFuncData(funcData);
        // Entering with a package name in EDIT mode opens the decoration tab; pendingFirstShow
        // keeps that selection out of the click statistics.
        if (funcData != null && barType == BarType.EDIT) {
            pendingFirstShow = true;
            bottomTitleBar.setSelectedIndex(1);
        }
        if (stickerPagerAdapter != null) {
            StickerPackageDataBean dataBean = null;
            if (stickerPackages == null) {
                return;
            }
            // i counts the packages visited, so after the loop it is the index of the match. For
            // example, names [a, b, c] with funcData "b" stop at i = 1, and page 1 is shown.
            int i = -1;
            for (StickerPackageDataBean bean : stickerPackages) {
                i = i + 1;
                if (TextUtils.equals(bean.pkgName, funcData)) {
                    dataBean = bean;
                    break;
                }
            }
            if (dataBean == null) {
                return;
            }
            // The bounds check guards against the package list and the adapter's page count
            // disagreeing.
            if (i >= 0 && i < stickerPagerAdapter.getCount()) {
                viewPager.setCurrentItem(i);
            }
            if (dataBean.status != StickerPackageDataBean.TYPE.READY) {
                //如果贴纸没准备好，就去下载
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    dataBean.userTriggerDownload = true;
                    ResDownloadManager.getInstance().download(LocalResManager.ResType.STICKER, dataBean.resId, dataBean.pkgName, null);
                }
            }
        }
    }

    @Override
    public void showFirstStickerPackage() {
        viewPager.setCurrentItem(0);
    }

    public StickerChooseBarView(@NonNull Context context) {
        super(context);
    }

    public StickerChooseBarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerChooseBarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = findViewById(R.id.view_pager);
        iconListView = findViewById(R.id.icon_list);
        expandButton = findViewById(R.id.expand_btn);
        stickerContentView = findViewById(R.id.sticker_content);
        decorationPageView = findViewById(R.id.decoration_sticker_page);
        expandButton.setOnClickListener(this);
    }

    @Override
    public void onBarTypeChanged(BarType type) {
        super.onBarTypeChanged(type);
        // Only EDIT mode gets the AI tab: the dynamic sticker panel is created here and fills
        // aiStickerPage, while the decoration page starts hidden until a tab is chosen.
        if (barType == BarType.EDIT) {
            decorationPageView.setVisibility(INVISIBLE);
            aiStickerPage = findViewById(R.id.ai_sticker_page);
            dynamicStickerPanel = new ControlPanelDynamicStickerView(getContext());
            // 0x66 alpha is about 40% opaque black (102/255).
            dynamicStickerPanel.setBackgroundColor(0x66000000);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            dynamicStickerPanel.setLayoutParams(lp);
            aiStickerPage.addView(dynamicStickerPanel);
            dynamicStickerPanel.setOnDynamicStickerChangeListenter(this);
            iconListView.setBackgroundColor(Color.TRANSPARENT);
            stickerContentView.setBackgroundColor(Color.TRANSPARENT);
            decorationPageView.setBackgroundColor(0x66000000);
            viewPager.setBackgroundColor(Color.TRANSPARENT);
            findViewById(R.id.icon_split_line).setVisibility(VISIBLE);
        }
    }

    @Override
    protected void initBottomBar() {
        bottomTitleBar = new EditBottomBarTwoTitleView(getContext());
        bottomTitleBar.setTitles(getContext().getString(R.string.sticker_ai), getContext().getString(R.string.sticker_decoration));
        bottomTitleBar.setCallback(this);
        bottomTitleBar.setOnItemSelectedListener(this);
        // Adding at getChildCount() places the tab bar after all inflated children.
        addView(bottomTitleBar, getChildCount());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Glide.get(getContext()).clearMemory();
        // Registration is paired with removal in onDetachedFromWindow, so download events reach
        // this view only while it is attached.
        ResDownloadManager.getInstance().addListener(downloadListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ResDownloadManager.getInstance().removeListener(downloadListener);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setStickerAdditiveView(StickerAdditiveView stickerAdditiveView) {
        // A null view is ignored, and any previously set view is kept.
        if (stickerAdditiveView == null) {
            return;
        }
        this.stickerAdditiveView = stickerAdditiveView;
        this.stickerAdditiveView.setFuncStatisticsEventName(barType == BarType.EDIT ? "stcikerbox_c" : "collage_stcikerbox_c");
        // The adapter may already exist if initStickerList ran first; initStickerList also passes
        // the view, so either call order reaches the adapter.
        if (stickerPagerAdapter != null) {
            stickerPagerAdapter.setStickerAdditiveView(stickerAdditiveView);
        }
        slideContentUp();
        //Ai相关
        hasFace = false;
        if (barType == BarType.EDIT) {
            dynamicStickerPanel.refreshStickers();
            showLoading();
            // detect faces on the source image; AI stickers need at least one face
            FaceDetectEngine.getInstance().prepare(70).setCallback(new DetectCallback() {
                @Override
                public void onDetectFinished() {
                    if (FaceDetector.getInstance().getFaceCount() > 0) {
                        hasFace = true;
                    }
                    FaceDetectEngine.getInstance().release();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                        }
                    });
                }
            }).setAsync(false).start();
            Bitmap srcBitmap = stickerAdditiveView.getSrcBitmap();
            if (srcBitmap != null) {
                FaceDetectEngine.getInstance().init(getContext(), 0, srcBitmap.getWidth(), srcBitmap.getHeight());
                FaceDetectEngine.getInstance().detect(srcBitmap);
            } else {
                hideLoading();
                FaceDetectEngine.getInstance().release();
            }
            StatEvent.create("sticker_s").send();
            // The code selects the AI tab itself here, so the flag keeps that selection from being
            // reported.
            pendingFirstShow = true;
            bottomTitleBar.setSelectedIndex(0);
        }
    }

    public void initStickerList() {
        //data
        stickerPackages = new StickerPackageLoader().loadPackages();
        stickerPagerAdapter = new StickerPagerAdapter();
        stickerPagerAdapter.setEventName(barType == BarType.EDIT ? "sticker_c" : "collage_sticker_c");
        stickerPagerAdapter.setData(stickerPackages);

        // One icon is built per package in the same order, so icon position and pager position
        // always match.
        List<StickerIconAdapter.IconBean> iconBeanList = new ArrayList<>();
        for (StickerPackageDataBean stickerPackage : stickerPackages) {
            //icon
            StickerIconAdapter.IconBean iconBean = new StickerIconAdapter.IconBean();
            iconBean.iconUrl = stickerPackage.iconUrl;
            if (stickerPackage.plugin != null) {
                // Any exception while reading the plugin's icon leaves iconDrawable unset.
                try {
                    iconBean.iconDrawable = stickerPackage.plugin.getResources().getDrawable(stickerPackage.plugin.getIconResId());
                } catch (Exception e) {
                }
            }
            if (stickerPackage.status == StickerPackageDataBean.TYPE.READY) {
                iconBean.status = StickerIconAdapter.IconBean.TYPE.READY;
            } else {
                iconBean.status = StickerIconAdapter.IconBean.TYPE.NO_READY;
                // Not-ready icons carry a task id derived from resId through
                // ResDownloadManager.toSafeName, so their download can be tracked.
                iconBean.taskId = ResDownloadManager.toSafeName(stickerPackage.resId);
            }
            iconBeanList.add(iconBean);
        }
        iconAdapter = new StickerIconAdapter(getContext(), iconBeanList);
        iconListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        iconListView.setAdapter(iconAdapter);
        iconListView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Leaves a 2 dp gap to the right of every icon.
                outRect.right = DensityUtils.dp2px(getContext(), 2.0F);
            }
        });
        if (iconBeanList.size() > 0) {
            iconAdapter.setSelectedPosition(0);
        }

        iconAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int pos) {
                iconAdapter.setSelectedPosition(pos);
                viewPager.setCurrentItem(pos);
                if (!NetworkUtils.isNetworkConnected(AppApplication.getInstance())) {
                    return;
                }
                StickerPackageDataBean dataBean = stickerPagerAdapter.getPackage(pos);
                if (dataBean == null) {
                    return;
                }
                if (dataBean.status != StickerPackageDataBean.TYPE.READY) {
                    //如果贴纸没准备好，就去下载
                    dataBean.userTriggerDownload = true;
                    ResDownloadManager.getInstance().download(LocalResManager.ResType.STICKER, dataBean.resId, dataBean.pkgName, null);
                }
            }
        });

        stickerPagerAdapter.setStickerAdditiveView(stickerAdditiveView);
        viewPager.setAdapter(stickerPagerAdapter);
        // onPageSelected does not report the page shown first, so page 0 is tracked here once.
        if (stickerPackages != null && stickerPackages.size() > 0) {
            EventTracker.trackShow(stickerPagerAdapter.getPackage(0).statName);
        }

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (stickerPagerAdapter.getPackage(position) != null) {
                    EventTracker.trackShow(stickerPagerAdapter.getPackage(position).statName);
                }
                // Keeps the icon strip on the same package as the pager when the user swipes.
                iconListView.scrollToPosition(position);
                iconAdapter.setSelectedPosition(position);
                if (!NetworkUtils.isNetworkConnected(AppApplication.getInstance())) {
                    return;
                }
                StickerPackageDataBean dataBean = stickerPagerAdapter.getPackage(position);
                if (dataBean == null) {
                    return;
                }
                if (dataBean.status != StickerPackageDataBean.TYPE.READY) {
                    //如果贴纸没准备好，就去下载
                    dataBean.userTriggerDownload = true;
                    // Refreshes the pages so they pick up the userTriggerDownload flag before the
                    // download starts.
                    stickerPagerAdapter.notifyDataSetChanged();
                    ResDownloadManager.getInstance().download(LocalResManager.ResType.STICKER, dataBean.resId, dataBean.pkgName, null);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Taps less than 300 ms after the last accepted tap are dropped, and they do not move
        // lastClickTime. For example, taps at 1000 and 1200 ms: the second is ignored, and one at
        // 1350 ms is accepted.
        long curTime = System.currentTimeMillis();
        if ((curTime - lastClickTime) < 300) {
            return;
        }
        lastClickTime = curTime;
        if (barType == BarType.EDIT) {
            StatEvent.create("sticker_shop_c").send();
        } else if (barType == BarType.COLLAGE) {
            StatEvent.create("collage_sticker_shop_c").send();
        }
        if (storeEnterListener != null) {
            // The value 1 is passed to the store listener unchanged.
            storeEnterListener.onStoreEnter(1);
        }
    }

    @Override
    public void onItemSelected(int position) {
        // willReported is computed and pendingFirstShow cleared before the early return, so the
        // flag is used up even when the tab does not change.
        slideContentUp();
        boolean willReported = !pendingFirstShow;
        pendingFirstShow = false;

        if (currentTab == position || stickerAdditiveView == null) {
            return;
        }
        if (position == 0) {
            //AI
            if (willReported && barType == BarType.EDIT) {
                StatEvent.create("sticker_c").put("eb_key1", "aieffects").send();
            }
            // Switching to AI resets the attacher's matrix and removes every placed decoration
            // sticker, so the two kinds are never combined.
            if (stickerAdditiveView.getAttacher() != null) {
                stickerAdditiveView.getAttacher().resetMatrix();
            }
            stickerAdditiveView.clearStickers();
            aiStickerPage.setVisibility(VISIBLE);
            decorationPageView.setVisibility(INVISIBLE);
        } else if (position == 1) {
            //装饰
            if (willReported && barType == BarType.EDIT) {
                StatEvent.create("sticker_c").put("eb_key1", "decoration").send();
            }
            aiStickerPage.setVisibility(INVISIBLE);
            decorationPageView.setVisibility(VISIBLE);
        }
        // currentTab changes only after a real switch; repeats and calls without a sticker view
        // leave it as it was.
        currentTab = position;
    }

    private void slideContentUp() {
        // Animates the content back to translationY 0 in 200 ms, undoing any offset that hides it.
        stickerContentView.animate()
                .translationY(0)
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .start();
    }

    /**
     * Tasks are matched to packages by resId. Every matching package is set to DOWNLOADING and the
     * pager is refreshed.
     */
    private Downloader.Listener downloadListener = new Downloader.Listener() {
        @Override
        public void onTaskStart(DownloadTask task) {
            super.onTaskStart(task);
            for (StickerPackageDataBean bean : stickerPackages) {
                if (TextUtils.equals(bean.resId, task.getResId())) {
                    bean.status = StickerPackageDataBean.TYPE.DOWNLOADING;
                    stickerPagerAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onTaskProgress(DownloadTask task) {
            // Progress events reuse the start handling, so a package is marked DOWNLOADING even if
            // its start event was missed.
            onTaskStart(task);
        }
    };

    /**
     * 点击贴纸商店按钮回调
     */
    public void setStoreEnterClickListenter(StoreActivity.StoreEnterListener listener) {
        this.storeEnterListener = listener;
    }

    @Override
    public void onStickerInfoSelected(PluginStickerFilter pluginStickerFilter) {
        // Each early return refreshes the panel so it does not stay on a sticker that was not
        // applied.
        if (stickerAdditiveView.getSrcBitmap() == null) {
            dynamicStickerPanel.refreshStickers();
            return;
        }
        if (!hasFace) {
            Toast.makeText(getContext(), R.string.face_detect_failure, Toast.LENGTH_SHORT).show();
            dynamicStickerPanel.refreshStickers();
            return;
        }
        aiStickerPkgPath = pluginStickerFilter.getPkgPath();
        final String pkgPath = aiStickerPkgPath;
        showLoading();
        final PluginStickerFilter plugin = pluginStickerFilter;
        TaskExecutor.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The chain runs the plain filter first, then an intensity filter only when the
                // lookup group reports a non-zero intensity, then the lookup group. The result is
                // rendered from the untouched source bitmap.
                FilterChain filterChain = new FilterChain();
                GPUImageFilter originFilter = new GPUImageFilter();
                filterChain.addFilter(originFilter);
                LookupFilterGroup lookupFilter = new LookupFilterGroup(getContext(), plugin);
                if (lookupFilter.getIntensity() != 0) {
                    IntensityFilter intensityFilter = new IntensityFilter(getContext(), lookupFilter.getIntensity());
                    filterChain.addFilter(intensityFilter);
                }
                filterChain.addFilter(lookupFilter);
                GPUImage gpuImage = new GPUImage(getContext());
                final Bitmap bitmap = gpuImage.getBitmapWithFilterApplied(stickerAdditiveView.getSrcBitmap(), filterChain);
                // Rendering runs off the main thread. The result is posted back so the view is
                // updated on its own thread, unless the sticker was cleared or changed meanwhile.
                post(new Runnable() {
                    @Override
                    public void run() {
                        // For example, choosing sticker A and then B before A's render ends: A's
                        // result arrives with aiStickerPkgPath already B and is dropped.
                        // hideLoading still runs for each render.
                        if (TextUtils.equals(pkgPath, aiStickerPkgPath)) {
                            stickerAdditiveView.setImageBitmap(bitmap);
                        }
                        hideLoading();
                    }
                });
            }
        });
    }

    @Override
    public void onCleared() {
        // Clearing the path makes any render still running discard its result; the photo returns
        // to the source bitmap.
        aiStickerPkgPath = null;
        stickerAdditiveView.setImageBitmap(stickerAdditiveView.getSrcBitmap());
    }

    public String getCurrentUsingAIStickerPkgName() {
        // A name is returned only when at least two characters follow the last dot. For "x.y.cat"
        // the dot is at 3 and the length is 7, so 3 < 5 gives "ai-cat"; for "x.a" it is 1 < 1, so
        // null.
        if (aiStickerPkgPath != null) {
            int index = aiStickerPkgPath.lastIndexOf(".");
            if (index != -1 && index < aiStickerPkgPath.length() - 2) {
                return "ai-" + aiStickerPkgPath.substring(index + 1);
            }
        }
        return null;
    }

    @Override
    public void onStickerSelected(ImageDynamicStickerBean bean) {
        // Only sends the statistics event, and only in EDIT mode; applying the sticker is done in
        // onStickerInfoSelected.
        if (barType == BarType.EDIT) {
            StatEvent.create("aisticker_download_c")
                    .put("eb_key1", "edit")
                    .put("eb_key2", bean.pkgName).send();
        }
    }

    @Override
    protected int getEditFun() {
        // The bar identifies its edit function by its own view id.
        return R.id.sticker_choose_bar;
    }

}
