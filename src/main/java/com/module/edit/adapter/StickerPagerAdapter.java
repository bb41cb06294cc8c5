/*
 * Builds one ViewPager page per sticker pack, choosing the page type from the pack's state. A
 * READY pack that has its package gets a five-column grid of its stickers. Tapping a sticker adds
 * it to the shared StickerAdditiveView and may report an event. Any other pack gets a centred
 * download progress view. When that download completes, the packs are reloaded into the same list
 * and every page is rebuilt. getItemPosition returning POSITION_NONE makes each
 * notifyDataSetChanged recreate the pages, which is how a pack switches from progress to stickers.
 */
package com.module.edit.adapter;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.module.edit.bean.StickerPackageDataBean;
import com.module.edit.view.StickerAdditiveView;
import com.module.edit.view.StickerDownloadProcessLayout;
import com.module.store.ResDownloadManager;

import java.util.ArrayList;
import java.util.List;

import camera.photo.beauty.editor.R;
import unnamed.StickerPackageLoader;
import unnamed.BaseRecyclerAdapter;
import unnamed.ItemViewHolder;
import unnamed.StatEvent;

/**
 * A page per sticker pack: the pack's stickers to tap onto the picture, or, for a pack still to
 * download, its download's progress.
 */
public class StickerPagerAdapter extends PagerAdapter {

    private List<StickerPackageDataBean> packages = new ArrayList<>();
    private StickerAdditiveView stickerView;
    private String eventName;

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public void setData(List<StickerPackageDataBean> packages) {
        // The list is kept as given, not copied, so the reload after a download clears and refills
        // the caller's list as well.
        this.packages = packages;
        notifyDataSetChanged();
    }

    public StickerPackageDataBean getPackage(int position) {
        // Returns null for any position outside the list, including -1.
        return position >= 0 && position < packages.size() ? packages.get(position) : null;
    }

    public void setStickerAdditiveView(StickerAdditiveView stickerView) {
        this.stickerView = stickerView;
    }

    @Override
    public int getCount() {
        return packages.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells ViewPager that every page is stale. On notifyDataSetChanged it
        // destroys and re-instantiates them all, so a pack whose state changed gets the right page
        // type.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself is the key returned by instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        StickerPackageDataBean pack = packages.get(position);
        // A pack counts as ready only when its status is READY and its package is loaded. A READY
        // pack without a package still gets the download page.
        View page = pack.status == StickerPackageDataBean.TYPE.READY && pack.plugin != null
                ? stickersPage(container, pack) : downloadPage(container, pack);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private View stickersPage(ViewGroup container, final StickerPackageDataBean pack) {
        RecyclerView grid = new RecyclerView(container.getContext());
        // Five stickers per row.
        grid.setLayoutManager(new GridLayoutManager(container.getContext(), 5));
        final Resources resources = pack.plugin.getResources();
        final List<Integer> ids = pack.plugin.getResIds();
        BaseRecyclerAdapter<Integer> adapter = new BaseRecyclerAdapter<Integer>(container.getContext(),
                R.layout.item_sticker_icon, ids) {
            @Override
            public void bindItem(ItemViewHolder holder, int pos, Integer item) {
                ((ImageView) holder.getView(R.id.item_img)).setImageDrawable(resources.getDrawable(item, null));
                // Stickers on this page come from a package already on the phone, so the download
                // badge of the shared item layout is always hidden.
                holder.getView(R.id.item_badge).setVisibility(View.GONE);
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With no sticker view set, a tap only sends the report.
                if (stickerView != null) {
                    // The sticker is placed at the pack's edit width and height, measured in the
                    // picture's pixels, rather than at the drawable's own size.
                    stickerView.addSticker(resources.getDrawable(ids.get(position), null),
                            pack.plugin.getEditWidth(), pack.plugin.getEditHeight());
                }
                if (eventName != null) {
                    // The report carries the pack's statName under eb_key1, and it is sent only if
                    // setEventName was called.
                    StatEvent.create(eventName).put("eb_key1", pack.statName).send();
                }
            }
        });
        grid.setAdapter(adapter);
        return grid;
    }

    private View downloadPage(ViewGroup container, final StickerPackageDataBean pack) {
        FrameLayout page = new FrameLayout(container.getContext());
        StickerDownloadProcessLayout progress = new StickerDownloadProcessLayout(container.getContext());
        progress.setDownloadListener(new StickerDownloadProcessLayout.DownloadStateListener() {
            @Override
            public void onDownloadComplete() {
                // The package is on the phone now: the packs are read again, in place, so its
                // stickers take the page's place.
                List<StickerPackageDataBean> fresh = new StickerPackageLoader().loadPackages();
                // The list is refilled in place rather than replaced, so getPackage and getCount
                // immediately see the reloaded packs.
                packages.clear();
                packages.addAll(fresh);
                notifyDataSetChanged();
            }

            @Override
            public void onControlClick() {
                // The control resets the pack to NO_READY. On the rebuilt page, the progress view
                // stays invisible, because it is shown only while DOWNLOADING.
                pack.status = StickerPackageDataBean.TYPE.NO_READY;
                notifyDataSetChanged();
            }
        });
        // The task id is the pack's resId passed through toSafeName, the same form the download
        // manager names its tasks by, so the progress view follows that pack's download.
        progress.setTaskId(ResDownloadManager.toSafeName(pack.resId));
        progress.setUserTriggerDownload(pack.userTriggerDownload);
        // INVISIBLE rather than GONE keeps the view laid out while hidden.
        progress.setVisibility(pack.status == StickerPackageDataBean.TYPE.DOWNLOADING ? View.VISIBLE : View.INVISIBLE);
        page.addView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return page;
    }
}
