/*
 * Shows the dynamic sticker packs in a tabbed pager and turns a choice of sticker into either
 * applying a copy already on the device or starting its download. The constructor takes the
 * current sticker tree from StickerManager, or asks it to refresh so that onStoreLoaded or
 * onStoreError finishes the work, and loadGroups parses the tree into packs and builds the pager.
 * The chosen sticker is held in selectedSticker, and an ADD store event for that package applies
 * it once its download ends. When a change listener is set, each applied or cleared package is
 * announced with a PackageMessage, and the handler for that message redraws the pages.
 */
package com.module.camera.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.module.camera.bean.ImageDynamicStickerBean;
import com.module.camera.bean.StickerPackBean;
import com.module.db.DynamicStickerEntity;
import com.module.store.LocalResManager;
import com.module.store.OnStoreResEvent;
import com.module.store.ResDownloadManager;
import com.module.store.view.TabPageIndicator;
import com.snail.download.DLDownLoadManager;
import com.snail.download.NetworkUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DownloadTask;
import unnamed.PackageMessage;
import unnamed.PluginStickerFilter;
import unnamed.ResourceLoader;
import unnamed.StickerGroupParser;
import unnamed.StickerManager;
import unnamed.StickerNode;
import unnamed.StickerPagerAdapter;

public class ControlPanelDynamicStickerView extends LinearLayout implements ResourceLoader.Listener<StickerNode>, StickerPagerAdapter.StickerListener {

    private ViewPager viewPager;
    private TabPageIndicator pageIndicator;

    private boolean isAlternateMode = false;

    private StickerPagerAdapter pagerAdapter;

    private View loadingView;
    /**
     * Null until a sticker tree has been obtained; the store callbacks use this to act only on the
     * first load.
     */
    private StickerNode stickerSource;

    /**
     * Parsed packs. While this is null or empty, selectPackage stores its request instead of
     * acting on it.
     */
    private List<StickerPackBean> stickerGroups;

    private DynamicStickerChangeListener changeListener;
    /**
     * The last sticker chosen by a tap or by selectPackage. Its pkgName is what getSelectedPkgName
     * reports and what ADD events are matched against.
     */
    private ImageDynamicStickerBean selectedSticker;

    /**
     * Set by selectPackage while no packs exist yet; loadGroups replays pendingPackageName once
     * packs are built.
     */
    private boolean hasPendingPackage = false;
    private String pendingPackageName = null;

    public ControlPanelDynamicStickerView(Context context) {
        this(context, null);
    }

    public ControlPanelDynamicStickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ControlPanelDynamicStickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(LinearLayout.VERTICAL);
        // Inflates into this view, so the layout must hold the loading, indicator and pager ids
        // looked up below.
        LayoutInflater.from(getContext()).inflate(R.layout.view_camera_panel_dynamic_sticker_view, this);

        loadingView = findViewById(R.id.dynamic_loading_animation);
        pageIndicator = findViewById(R.id.page_indicator);
        styleIndicator();

        viewPager = findViewById(R.id.view_pager);

        // The loading view starts visible, and only loadGroups hides it.
        loadingView.setVisibility(View.VISIBLE);

        // Registers for store callbacks before loadStickerSource, so a refresh started there can
        // report back to this view.
        StickerManager.getInstance().addListener(this);

        loadStickerSource();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Detaching drops both registrations and attaching restores them, so store results and
        // events reach this view only while it is attached.
        StickerManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        StickerManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
    }

    private void setData(List<StickerPackBean> stickerPackBeans) {
        // Each call replaces any earlier adapter. This view is its listener, receiving taps and
        // answering getSelectedPkgName.
        pagerAdapter = new StickerPagerAdapter();
        pagerAdapter.setListener(this);
        pagerAdapter.setBeans(stickerPackBeans);

        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);

        // Tabs show only for two or more packs. A single pack or a null list hides the indicator.
        if (stickerPackBeans!=null && stickerPackBeans.size()>1) {
            pageIndicator.setVisibility(VISIBLE);
        }
        else {
            pageIndicator.setVisibility(GONE);
        }
    }

    private void loadStickerSource() {
        // If the manager already holds a tree, the groups are built at once; otherwise the store
        // callbacks build them after the refresh.
        stickerSource = StickerManager.getInstance().getCurrentSticker();
        if (stickerSource == null) {
            // show loading animation
            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
            }

            StickerManager.getInstance().refresh();
        } else {
            loadGroups(stickerSource);
        }
    }

    private void loadGroups(StickerNode stickerNode) {
        stickerGroups = StickerGroupParser.parse(stickerNode, true);

        if (loadingView != null) {
            // The loading view is hidden even when parsing yields no packs, and in that case no
            // pager is built.
            loadingView.setVisibility(GONE);
        }

        if (stickerGroups!=null && stickerGroups.size()>0) {
            setData(stickerGroups);

            // Replays a request made before packs existed. selectPackage clears the pending flag
            // itself.
            if (hasPendingPackage) {
                selectPackage(pendingPackageName);
            }
        }
    }

    public void refreshStickers() {
        // Clears the selection only here: no listener call and no message are sent.
        selectedSticker = null;
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    //================================================================================
    // Style Modes
    //================================================================================

    /**
     * 初始化TabPageIndicator显示属性
     */
    private void styleIndicator() {
        if (pageIndicator == null) {
            return;
        }

        // Tab text size is 12 dp converted to pixels.
        pageIndicator.setTextSize(com.library.utils.DensityUtils.dp2px(getContext(), 12));
        // An alpha of 00 gives the tab strip a fully transparent background.
        pageIndicator.setBackgroundColor( Color.parseColor("#00ffffff"));
        pageIndicator.setDividerPadding(12);

        pageIndicator.setIndicatorColor(Color.parseColor("#ffffff"));
        pageIndicator.setTextColorSelected(Color.parseColor("#ffffff"));
        // Unselected tab text is white with partial alpha; the selected tab and the indicator line
        // are opaque white.
        pageIndicator.setTextColor(Color.parseColor("#b2ffffff"));

        pageIndicator.updateTabStyles();
    }

    public void setPanelMode(int panelMode) {
        // Any mode other than 2 clears the flag, and the indicator styling is applied again in
        // both cases.
        if (panelMode == 2) {
            isAlternateMode = true;
        } else {
            isAlternateMode = false;
        }

        styleIndicator();
    }

    @Override
    public void onStoreLoaded(StickerNode data, boolean fromCache) {
        // Only the first tree counts; later loads are ignored once a source exists.
        if (stickerSource != null) {
            return;
        }

        // Reads the tree from the manager instead of using the data argument.
        stickerSource = StickerManager.getInstance().getCurrentSticker();

        loadGroups(stickerSource);
    }

    @Override
    public void onStoreError(int errorCode, String msg) {
        if (stickerSource != null) {
            return;
        }

        // With no source yet, loadGroups runs with the still-null node, so the loading view is
        // hidden. Packs appear only if parsing yields any.
        loadGroups(stickerSource);
    }

    /**
     * onCleared reports that no sticker applies, onStickerSelected that a download is about to
     * start, and onStickerInfoSelected gives a filter built from a ready local sticker's path.
     */
    public interface DynamicStickerChangeListener {
        void onCleared();

        void onStickerSelected(ImageDynamicStickerBean sticker);

        void onStickerInfoSelected(PluginStickerFilter sticker);
    }

    public DynamicStickerChangeListener getOnDynamicStickerChangeListenter() {
        return changeListener;
    }

    public void setOnDynamicStickerChangeListenter(DynamicStickerChangeListener listener) {
        changeListener = listener;
    }

    public ImageDynamicStickerBean getCurrentImageDynamicStickerBean() {
        return selectedSticker;
    }

    @Override
    public void onStickerRemoved() {
        selectedSticker = null;

        // Both the listener call and the message that redraws the pages happen only when a
        // listener is set.
        if (changeListener != null) {
            changeListener.onCleared();

            EventBus.getDefault().post(new PackageMessage("pkg_name_for_unused"));
        }
    }

    @Override
    public void onStickerSelected(ImageDynamicStickerBean bean) {
        if (bean == null) {
            return;
        }

        // The selection is recorded before the lookup, so it stays set even if the download is
        // then refused for lack of network.
        selectedSticker = bean;

        // A stored entity means the package was fetched before. With no entity, the sticker is
        // downloaded.
        DynamicStickerEntity entity = LocalResManager.getInstance().findDynamicSticker(bean.pkgName);
        if (entity == null) {
            downloadSticker(bean);
        } else {
            applyLocalSticker(bean, entity);
        }
    }

    @Override
    public String getSelectedPkgName() {
        if (selectedSticker != null) {
            return selectedSticker.pkgName;
        }

        return null;
    }

    private void downloadSticker(ImageDynamicStickerBean bean) {
        // With no network the user sees a toast, and the listener is not told of anything.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), R.string.download_fail, Toast.LENGTH_SHORT).show();
            return;
        }

        // Download tasks are keyed by the safe form of the download address, not by pkgName. A
        // task that has already completed is not started again.
        String safeKey = ResDownloadManager.toSafeName(bean.downloadUrl);
        DownloadTask dtask = DLDownLoadManager.getInstance().getTask(safeKey);
        if (dtask == null || !dtask.isCompleted()) {
            // The listener hears of the selection before the download is queued. If the task is
            // already complete, neither happens.
            if (changeListener != null) {
                changeListener.onStickerSelected(bean);
            }

            ResDownloadManager.getInstance().download(LocalResManager.ResType.DYNAMIC_STICKER, bean.downloadUrl, bean.pkgName,null); // 下载开始
        }
    }

    private void applyLocalSticker(ImageDynamicStickerBean bean, DynamicStickerEntity entity) {
        // A ready entity is applied from its path. An unready one is deleted from the store and
        // fetched again.
        if (entity.getState().isReady()) {
            if (changeListener != null) {
                changeListener.onStickerInfoSelected(new PluginStickerFilter(entity.getPath()));

                EventBus.getDefault().post(new PackageMessage(bean.pkgName));
            }
        } else {
            LocalResManager.getInstance().deleteDynamicSticker(entity);
            downloadSticker(bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnStoreResEvent event) {
        // Null events and other resource types are ignored.
        if (event == null || event.getResType() != LocalResManager.ResType.DYNAMIC_STICKER) {
            return;
        }

        if (event.getType() == OnStoreResEvent.EventType.ADD) {
            // Only a finished download for the currently selected package is applied; any other is
            // ignored.
            if (selectedSticker != null && !TextUtils.isEmpty(selectedSticker.pkgName)
                    && selectedSticker.pkgName.equals(event.getResId())) {  // 如果不是当前下载任务，不做处理

                DynamicStickerEntity entity = LocalResManager.getInstance().findDynamicSticker(event.getResId());
                if (entity != null ) { // 必须下载完成才显示
                    // Records READY on the selected bean before applying it.
                    selectedSticker.loadState = ImageDynamicStickerBean.TYPE.READY;
                    if (changeListener != null) {
                        changeListener.onStickerInfoSelected(new PluginStickerFilter(entity.getPath()));
                        EventBus.getDefault().post(new PackageMessage(entity.getPkgName()));
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PackageMessage message) {
        // The pages are drawn again, marking the package now applied (or "none").
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Selects a package by name from outside the panel. Null or empty means clear, and a call made
     * before packs exist is deferred.
     */
    public synchronized void selectPackage(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = "pkg_name_for_unused";
        }

        // Before packs load, only the latest request is kept; a later call overwrites
        // pendingPackageName.
        if (stickerGroups == null || stickerGroups.size() == 0) {
            hasPendingPackage = true;
            pendingPackageName = pkgName;
            return;
        }

        hasPendingPackage = false;
        pendingPackageName = null;

        if ("pkg_name_for_unused".equals(pkgName)) {
            selectedSticker = null;

            if (changeListener != null) {
                changeListener.onCleared();
                EventBus.getDefault().post(new PackageMessage("pkg_name_for_unused"));
            }
            return;
        } else {
            DynamicStickerEntity dynamicStickerEntity = LocalResManager.getInstance().findDynamicSticker(pkgName);
            if (dynamicStickerEntity != null) {
                if (dynamicStickerEntity.getState().isReady()) {
                    // Builds a new bean from the local path, with null as its second argument,
                    // rather than reusing the bean from the packs.
                    selectedSticker = new ImageDynamicStickerBean(new PluginStickerFilter(dynamicStickerEntity.getPath()), null);
                    applyLocalSticker(selectedSticker, dynamicStickerEntity);
                    return;
                } else {
                    // An unready entity is deleted and the code falls through to clearing; it is
                    // not downloaded again here.
                    LocalResManager.getInstance().deleteDynamicSticker(dynamicStickerEntity);
                }
            } else if (stickerGroups != null && stickerGroups.size()>0) {
                // Searches each pack's stickerMap by package name, and the first match is
                // downloaded.
                for (StickerPackBean pack : stickerGroups) {
                    ImageDynamicStickerBean sticker = pack.stickerMap.get(pkgName);
                    if (sticker != null) {
                        selectedSticker = sticker;
                        downloadSticker(sticker);
                        return;
                    }
                }
            }
        }

        // Reached for a name found in no pack or for an unready local entity. Example: a name with
        // an unready entity is deleted above and then cleared here.
        selectedSticker = null;
        if (changeListener != null) {
            changeListener.onCleared();
            EventBus.getDefault().post(new PackageMessage("pkg_name_for_unused"));
        }
    }
}
