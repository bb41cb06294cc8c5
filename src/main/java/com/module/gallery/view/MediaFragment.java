/*
 * Shows one page of the gallery as a RecyclerView. It is either a four-column grid of MediaStore
 * photos, newest by date taken first and optionally limited to one album (bucket), or a list of
 * albums built from every photo. newInstance puts the page type and album id in the fragment's
 * arguments, so the page is rebuilt the same way after recreation. Every bind asks the host
 * listener for the current choice, so chosen photos show their 1-based place in it.
 * notifyMediaChanged redraws the rows after the host changes that choice.
 */
package com.module.gallery.view;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.module.edit.bean.AlbumBean;
import com.module.edit.bean.MediaBean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import camera.photo.beauty.editor.R;
import unnamed.BaseRecyclerAdapter;
import unnamed.ItemViewHolder;

/**
 * A page of the gallery: the phone's photos, newest first (all, or one album's), or its albums. A
 * photo chosen in a collage or template shows its place in the choice.
 */
public class MediaFragment extends Fragment {

    /**
     * Any type value other than TYPE_ALBUMS shows the photo grid.
     */
    public static final int TYPE_PHOTOS = 0;
    public static final int TYPE_ALBUMS = 1;

    /** The screen that hears the taps and holds the choice. */
    public interface OnMediaSelectedListener {
        void onAlbumSelected(AlbumBean bean);

        /** preChecked: the photo is already chosen; index: its place in the page. */
        void onMediaSelected(MediaBean bean, boolean preChecked, int index);

        List<MediaBean> getSelectedMedia();

        /**
         * Photos are numbered on the grid only when one of these two modes is true.
         */
        boolean isCollageMode();

        boolean isTemplateMode();
    }

    private static final String KEY_TYPE = "type";
    private static final String KEY_ALBUM = "album";

    /**
     * While no listener is set, taps are ignored and no photo shows a number.
     */
    private OnMediaSelectedListener listener;
    private RecyclerView.Adapter<?> adapter;

    /**
     * A null albumId means all photos; the album id is read only for the photo grid.
     */
    public static MediaFragment newInstance(int type, String albumId) {
        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putString(KEY_ALBUM, albumId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnMediaSelectedListener(OnMediaSelectedListener listener) {
        this.listener = listener;
    }

    public int getType() {
        return getArguments().getInt(KEY_TYPE);
    }

    /** The choice has changed: the photos' marks are drawn again. */
    public void notifyMediaChanged(MediaBean bean) {
        // The adapter exists only after onCreateView, so calling this earlier does nothing.
        if (adapter != null) {
            // Every row is redrawn, not only the changed bean's, because adding or removing one
            // photo shifts the number of every photo chosen after it.
            adapter.notifyDataSetChanged();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        if (getType() == TYPE_ALBUMS) {
            list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            // Albums come from a query of all photos, grouped by bucket in albums(), not from a
            // separate album query.
            adapter = albums(queryPhotos(null));
        } else {
            list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
            adapter = photos(queryPhotos(getArguments().getString(KEY_ALBUM)));
        }
        list.setAdapter(adapter);
        return list;
    }

    private List<MediaBean> queryPhotos(String albumId) {
        List<MediaBean> photos = new ArrayList<>();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
                MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // With an album id, the query is limited to that bucket through a bound ? argument;
        // without one, every external image is returned.
        String selection = albumId == null ? null : MediaStore.Images.Media.BUCKET_ID + "=?";
        String[] args = albumId == null ? null : new String[]{albumId};
        // Rows come back sorted by DATE_TAKEN, newest first. Try-with-resources closes the cursor,
        // and a null cursor gives an empty list because the loop condition checks for null.
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, selection, args, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                MediaBean bean = new MediaBean();
                // Column indices follow the columns array, from 0 (_ID) to 7
                // (BUCKET_DISPLAY_NAME). The uri is the images content uri with the row id
                // appended.
                bean.uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(0));
                bean.path = cursor.getString(1);
                bean.mimeType = cursor.getString(2);
                bean.width = cursor.getInt(3);
                bean.height = cursor.getInt(4);
                bean.dateTaken = cursor.getLong(5);
                photos.add(bean);
                // The album id and name are kept in albumOf, keyed by the photo's uri, for
                // albums() to group by; entries from earlier queries stay in the map.
                albumOf.put(bean.uri, new String[]{cursor.getString(6), cursor.getString(7)});
            }
        }
        return photos;
    }

    /** Each photo's album id and name, as the last query found them. */
    private final Map<Uri, String[]> albumOf = new LinkedHashMap<>();

    private BaseRecyclerAdapter<MediaBean> photos(final List<MediaBean> photos) {
        BaseRecyclerAdapter<MediaBean> photoAdapter = new BaseRecyclerAdapter<MediaBean>(requireContext(),
                R.layout.item_media, photos) {
            @Override
            public void bindItem(ItemViewHolder holder, int pos, MediaBean item) {
                Glide.with(MediaFragment.this).load(item.uri).into((ImageView) holder.getView(R.id.item_img));
                // chosenIndex is 0-based and -1 means not chosen; for example, the third photo in
                // the choice has index 2 and its mark shows 3.
                int chosen = chosenIndex(item);
                TextView mark = holder.getView(R.id.item_txt);
                mark.setVisibility(chosen >= 0 ? View.VISIBLE : View.GONE);
                mark.setText(String.valueOf(chosen + 1));
            }
        };
        photoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    MediaBean bean = photos.get(position);
                    // preChecked comes from the same chosenIndex lookup that decides the mark, so
                    // it matches what the row shows.
                    listener.onMediaSelected(bean, chosenIndex(bean) >= 0, position);
                }
            }
        });
        return photoAdapter;
    }

    /** The photo's place in the collage or template choice; -1 when it is not chosen. */
    private int chosenIndex(MediaBean item) {
        // Outside collage and template modes, every photo counts as unchosen.
        if (listener == null || !(listener.isCollageMode() || listener.isTemplateMode())) {
            return -1;
        }
        List<MediaBean> chosen = listener.getSelectedMedia();
        for (int i = 0; chosen != null && i < chosen.size(); i++) {
            // Photos are matched by content uri, not by object identity, so beans from a new query
            // still match the host's list; the first match gives the index.
            if (chosen.get(i).uri != null && chosen.get(i).uri.equals(item.uri)) {
                return i;
            }
        }
        return -1;
    }

    private BaseRecyclerAdapter<AlbumBean> albums(List<MediaBean> photos) {
        // A LinkedHashMap keeps albums in the order their first photo appears, and since photos
        // arrive newest first, that photo is the album's cover.
        Map<String, AlbumBean> byId = new LinkedHashMap<>();
        for (MediaBean photo : photos) {
            String[] album = albumOf.get(photo.uri);
            AlbumBean bean = byId.get(album[0]);
            if (bean == null) {
                bean = new AlbumBean(album[0], album[1], photo.uri);
                byId.put(album[0], bean);
            }
            // Runs once for every photo in the album, including the one that created it.
            bean.countPhoto();
        }
        final List<AlbumBean> albums = new ArrayList<>(byId.values());
        BaseRecyclerAdapter<AlbumBean> albumAdapter = new BaseRecyclerAdapter<AlbumBean>(requireContext(),
                R.layout.item_album, albums) {
            @Override
            public void bindItem(ItemViewHolder holder, int pos, AlbumBean item) {
                Glide.with(MediaFragment.this).load(item.getCover()).into((ImageView) holder.getView(R.id.item_img));
                ((TextView) holder.getView(R.id.item_txt)).setText(
                        getString(R.string.gallery_album_count, item.getName(), item.getCount()));
            }
        };
        albumAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    listener.onAlbumSelected(albums.get(position));
                }
            }
        });
        return albumAdapter;
    }
}
