package com.module.edit.bean;

import android.net.Uri;

/** An album of the phone's gallery: a folder of photos, its newest photo and how many it holds. */
public class AlbumBean {

    private final String albumId;
    private final String name;
    private final Uri cover;
    private int count;

    public AlbumBean(String albumId, String name, Uri cover) {
        this.albumId = albumId;
        this.name = name;
        this.cover = cover;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getName() {
        return name;
    }

    public Uri getCover() {
        return cover;
    }

    public int getCount() {
        return count;
    }

    /** One more photo counted in the album. */
    public void countPhoto() {
        count++;
    }
}
