/*
 * Shows the sticker packs' icons in a row and keeps each icon's download mark current. An icon
 * either has a ready Drawable or an address that Glide loads with a placeholder. While the adapter
 * is attached to a RecyclerView, it listens to ResDownloadManager. When a task completes whose id
 * equals an icon's taskId, that icon turns READY and the list is redrawn, which hides its badge.
 * Listening starts on attach and stops on detach, so a detached adapter misses completions.
 */
package com.module.edit.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.module.store.ResDownloadManager;
import com.snail.download.Downloader;

import java.util.List;

import camera.photo.beauty.editor.R;
import unnamed.BaseRecyclerAdapter;
import unnamed.DownloadTask;
import unnamed.ItemViewHolder;

/** The sticker packs' icons in a row, the chosen one marked, a mark on those still to download. */
public class StickerIconAdapter extends BaseRecyclerAdapter<StickerIconAdapter.IconBean> {

    /** A pack's icon: its picture (from the package or from an address) and its state. */
    public static class IconBean {
        public enum TYPE {
            NO_READY, READY
        }

        public String iconUrl;
        public Drawable iconDrawable;
        public String taskId;
        /**
         * Each icon starts NO_READY, with its badge showing, until a matching download completes.
         */
        public TYPE status = TYPE.NO_READY;
    }

    /** A pack's download that completes, by its task id, takes its icon's mark away. */
    private final Downloader.Listener downloads = new Downloader.Listener() {
        @Override
        public void onTaskComplete(DownloadTask task) {
            for (IconBean icon : getData()) {
                // The task's id is compared against each icon's taskId, so an icon whose taskId is
                // null never matches.
                if (task.getTaskId().equals(icon.taskId)) {
                    icon.status = IconBean.TYPE.READY;
                    // This redraws the whole list once for every icon that matches.
                    notifyDataSetChanged();
                }
            }
        }
    };

    public StickerIconAdapter(Context context, List<IconBean> icons) {
        super(context, R.layout.item_sticker_icon, icons);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The listener is registered on attach and removed on detach in the next method, so the
        // shared manager holds it only while the row is on screen.
        ResDownloadManager.getInstance().addListener(downloads);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ResDownloadManager.getInstance().removeListener(downloads);
    }

    @Override
    public void bindItem(ItemViewHolder holder, int pos, IconBean item) {
        ImageView icon = holder.getView(R.id.item_img);
        // A Drawable from the package takes precedence. Only an icon without one is loaded from
        // iconUrl.
        if (item.iconDrawable != null) {
            icon.setImageDrawable(item.iconDrawable);
        } else {
            Glide.with(context).load(item.iconUrl).placeholder(R.drawable.icon_photo_default).into(icon);
        }
        // Every status except READY shows the badge.
        holder.getView(R.id.item_badge).setVisibility(item.status == IconBean.TYPE.READY ? View.GONE : View.VISIBLE);
    }
}
