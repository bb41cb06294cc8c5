/*
 * Builds the store's pages from ShopDataManager's catalogue when its listener reports success, or
 * from LocalResManager and the database when the user switches to Mine. showingLocal records which
 * set is on screen and stops a late catalogue result from replacing Mine. Every page is a view
 * built up front and handed to one PagerAdapter, and the tab row is bound after it. Tapping an
 * item opens a DownloadDialog, and the SelectEvent posted when a downloaded item is applied
 * arrives through EventBus and decides where the user goes next.
 */
package com.module.store.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.library.base.BaseActivity;
import com.module.camera.controller.CameraPreviewActivity;
import com.module.db.DbManager;
import com.module.db.DynamicStickerDao;
import com.module.edit.bean.MediaBean;
import com.module.gallery.controller.GalleryActivity;
import com.module.store.LocalResManager;
import com.module.store.ShopDataManager;
import com.module.store.bean.CategoryBean;
import com.module.store.bean.CategoryResult;
import com.module.store.bean.ItemBean;
import com.module.store.bean.RawList;
import com.module.store.bean.UrlItemBean;
import com.module.store.bean.ValidatableBean;
import com.module.store.view.DownloadDialog;
import com.module.store.view.LocalPageContentView;
import com.module.store.view.TabPageIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import camera.photo.beauty.editor.R;
import unnamed.BaseRecyclerAdapter;
import unnamed.ItemViewHolder;
import unnamed.ResourceLoader;
import unnamed.SelectEvent;
import unnamed.ShopNode;

/**
 * The store: a page per category of the service's catalogue (the kind that the caller names
 * shown first), each item with its picture, title and tag; an item opens its download dialog. Mine
 * shows the packages on the phone, by kind, with delete. Using a downloaded item goes back to the
 * screen that opened the store.
 */
public class StoreActivity extends BaseActivity implements ResourceLoader.Listener<ShopNode> {

    /**
     * How the store was entered; here it is only stored in the Intent.
     */
    public enum EnterStoreType {
        HOME, EDIT
    }

    /** Opens the store from a bar: the kind 1 stickers, 2 filters, 3 templates, 4 camera stickers. */
    public interface StoreEnterListener {
        void onStoreEnter(int kind);
    }

    private static final String KEY_ENTER = "key_enter";
    private static final String KEY_KIND = "key_kind";
    private static final String KEY_MEDIA = "key_media";
    /**
     * Indexed by the caller's kind, 1 to 4; slot 0 is null, so kind 0 matches no category and the
     * first page stays first.
     */
    private static final CategoryBean.CategoryType[] KINDS = {null, CategoryBean.CategoryType.STICKER,
            CategoryBean.CategoryType.FILTER, CategoryBean.CategoryType.TEMPLATE, CategoryBean.CategoryType.DYNAMIC_STICKER};
    /**
     * Same order as KINDS without its null slot, so KINDS index i corresponds to RES_TYPES[i - 1].
     */
    private static final LocalResManager.ResType[] RES_TYPES = {LocalResManager.ResType.STICKER,
            LocalResManager.ResType.FILTER, LocalResManager.ResType.TEMPLATE, LocalResManager.ResType.DYNAMIC_STICKER};

    private ViewPager pager;
    private TabPageIndicator tabs;
    private TextView stateView;
    /**
     * True while the Mine pages are on screen; the Mine button toggles it and onSuccess reads it.
     */
    private boolean showingLocal;

    public static void start(Context context, EnterStoreType type, int kind) {
        start(context, type, kind, null);
    }

    /** selectedMedia: the photos chosen in the gallery for a template, when it sent the user here. */
    public static void start(Context context, EnterStoreType type, int kind, ArrayList<MediaBean> selectedMedia) {
        Intent intent = new Intent(context, StoreActivity.class);
        intent.putExtra(KEY_ENTER, type);
        intent.putExtra(KEY_KIND, kind);
        // A null list is stored as null and read back as null, which onEvent turns into an empty
        // list.
        intent.putParcelableArrayListExtra(KEY_MEDIA, selectedMedia);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        pager = findViewById(R.id.store_pager);
        tabs = findViewById(R.id.store_tabs);
        stateView = findViewById(R.id.store_state);
        findViewById(R.id.store_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.store_mine).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showingLocal) {
                    showCatalogue();
                } else {
                    showLocal();
                }
            }
        });
        // Tapping the state text starts the load again, for example after a failure.
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        // Both subscriptions are made before refresh so its result is not missed; onDestroy
        // removes them.
        ShopDataManager.getInstance().addListener(this);
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShopDataManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPageName() {
        return "store";
    }

    private void refresh() {
        // The loading text stays until showCatalogue hides it or onFailure replaces it.
        stateView.setText(R.string.store_loading);
        stateView.setVisibility(View.VISIBLE);
        ShopDataManager.getInstance().refresh();
    }

    @Override
    public void onSuccess(ShopNode node, boolean fromCache) {
        if (!showingLocal) {
            showCatalogue();
        }
    }

    @Override
    public void onFailure(int code, String message) {
        // The message stays visible until a later success hides it; tapping it retries.
        stateView.setText(R.string.store_unreachable);
        stateView.setVisibility(View.VISIBLE);
    }

    private void showCatalogue() {
        showingLocal = false;
        ShopNode node = ShopDataManager.getInstance().getShopData();
        // No shop data, or data with no category result, is handled the same way as a failed load.
        CategoryResult result = node == null ? null : node.getCategoryResult();
        if (result == null) {
            onFailure(0, null);
            return;
        }
        stateView.setVisibility(View.GONE);
        final List<CategoryBean> categories = result.categories;
        List<String> titles = new ArrayList<>();
        List<View> pages = new ArrayList<>();
        int first = 0;
        // The kind is read again on every rebuild, so the chosen first page applies after each
        // refresh, not only the first.
        int kind = getIntent().getIntExtra(KEY_KIND, 0);
        for (int i = 0; i < categories.size(); i++) {
            titles.add(categories.get(i).title);
            pages.add(categoryPage(categories.get(i)));
            // Picks the first page: with kind 2 it is the FILTER category. If several categories
            // share that type the last one wins, and kind 0 or a kind out of range keeps page 0.
            if (kind > 0 && kind < KINDS.length && categories.get(i).type == KINDS[kind]) {
                first = i;
            }
        }
        showPages(titles, pages, first);
    }

    private void showLocal() {
        showingLocal = true;
        stateView.setVisibility(View.GONE);
        LocalResManager store = LocalResManager.getInstance();
        // Four lists in the order stickers, filters, templates, camera stickers; names[i] labels
        // list i, so the string array needs at least four entries in that same order.
        List<?>[] lists = {store.getStickers(), store.getFilters(), store.getTemplates(), localDynamicStickers()};
        String[] names = getResources().getStringArray(R.array.store_local_kinds);
        List<String> titles = new ArrayList<>();
        List<View> pages = new ArrayList<>();
        for (int i = 0; i < lists.length; i++) {
            RawList raw = new RawList();
            raw.label = names[i];
            raw.list = lists[i];
            titles.add(names[i]);
            pages.add(new LocalPageContentView(this, raw, true));
        }
        showPages(titles, pages, 0);
    }

    private List<?> localDynamicStickers() {
        // Camera stickers are read from the database instead of LocalResManager, sorted by their
        // stored order index.
        return DbManager.getInstance().getDaoSession().getDynamicStickerDao().queryBuilder()
                .orderAsc(DynamicStickerDao.Properties.OrderIndex).list();
    }

    private void showPages(final List<String> titles, final List<View> pages, int first) {
        // A new adapter replaces the previous one, so switching between catalogue and Mine
        // rebuilds every page; the page views already exist, and instantiateItem only adds them to
        // the container.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // The page is chosen after the adapter is set and before the tabs are bound, so the tabs
        // mark the right title from the start.
        pager.setCurrentItem(first);
        tabs.setViewPager(pager);
    }

    private View categoryPage(final CategoryBean category) {
        RecyclerView list = new RecyclerView(this);
        // Banner categories get one column; every other type gets two.
        list.setLayoutManager(new GridLayoutManager(this, category.type == CategoryBean.CategoryType.BANNER ? 1 : 2));
        BaseRecyclerAdapter<ValidatableBean> adapter = new BaseRecyclerAdapter<ValidatableBean>(this,
                R.layout.item_store, category.items) {
            @Override
            public void bindItem(ItemViewHolder holder, int pos, ValidatableBean item) {
                ImageView picture = holder.getView(R.id.item_img);
                TextView title = holder.getView(R.id.item_txt);
                TextView tag = holder.getView(R.id.item_tag);
                if (item instanceof ItemBean) {
                    ItemBean bean = (ItemBean) item;
                    Glide.with(StoreActivity.this).load(bean.storeImageUrl).into(picture);
                    title.setText(bean.title);
                    tag.setVisibility(bean.cornerTag == null ? View.GONE : View.VISIBLE);
                    // A null tag hides the tag view; any tag other than the hot constant shows as
                    // new.
                    tag.setText(ItemBean.CORNER_TAG_HOT.equals(bean.cornerTag) ? R.string.store_tag_hot : R.string.store_tag_new);
                } else {
                    // Items that are not ItemBean are cast to UrlItemBean and show only their
                    // picture, with no title or tag.
                    Glide.with(StoreActivity.this).load(((UrlItemBean) item).url).into(picture);
                    title.setText(null);
                    tag.setVisibility(View.GONE);
                }
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only ItemBean entries open a download dialog; taps on other items do nothing.
                ValidatableBean item = category.items.get(position);
                if (item instanceof ItemBean) {
                    openItem(category.type, (ItemBean) item, position);
                }
            }
        });
        list.setAdapter(adapter);
        return list;
    }

    private void openItem(CategoryBean.CategoryType type, ItemBean item, int position) {
        // Maps the category type to a resource type through its KINDS index minus one: FILTER at
        // index 2 gives RES_TYPES[1], FILTER. A type not in KINDS, such as BANNER, gives -1 - 1 =
        // -2, which is clamped to 0, STICKER.
        LocalResManager.ResType resType = RES_TYPES[Math.max(0, Arrays.asList(KINDS).indexOf(type) - 1)];
        // The caller's kind is passed on with the dialog, 0 when none was given.
        new DownloadDialog.DownloadDialogBuilder()
                .setResource(resType, item.downloadUrl, item.packageName, position)
                .setCoverUrl(item.storeImageUrl)
                .setRewardMode(item.needReward)
                .setStatPage(getPageName())
                .build(this, 3, getIntent().getIntExtra(KEY_KIND, 0))
                .show();
    }

    /**
     * A downloaded item is used: a template goes on to the gallery to choose its photos (with
     * those already chosen there), a camera sticker to the camera with it chosen, anything else
     * back to the screen that opened the store.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SelectEvent event) {
        // Templates are checked first, so a package known both as a template and as a camera
        // sticker goes to the gallery.
        if (LocalResManager.getInstance().findTemplate(event.getText()) != null) {
            // Photos the gallery had chosen before opening the store are passed on, so the
            // template starts with them.
            ArrayList<MediaBean> media = getIntent().getParcelableArrayListExtra(KEY_MEDIA);
            GalleryActivity.launchTemplateAndFinish(this, event.getText(),
                    media == null ? new ArrayList<MediaBean>() : media, true);
            return;
        }
        if (LocalResManager.getInstance().findDynamicSticker(event.getText()) != null) {
            // Mode 0 with the sticker's package opens the camera with it selected, and the store
            // closes so that back from the camera does not return here.
            CameraPreviewActivity.start(this, event.getText(), 0, true);
            finish();
            return;
        }
        // For any other package, its name is set as the result under select_pkg_name and the store
        // closes.
        setResult(Activity.RESULT_OK, new Intent().putExtra("select_pkg_name", event.getText()));
        finish();
    }
}
