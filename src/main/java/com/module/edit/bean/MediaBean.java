/*
 * Carries one picture's media-store details between screens as a Parcelable. The writer and the
 * Parcel constructor handle the seven fields in the same order, uri first and mediaType last.
 * CREATOR lets Android rebuild the object from an Intent extra, as the edit and preview screens do
 * with getParcelableExtra.
 */
package com.module.edit.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture of the phone's media store, as the screens hand it to each other.
 */
public class MediaBean implements Parcelable {

    public Uri uri;
    public String path;
    public String mimeType;
    public int width;
    public int height;
    /** When it was taken, in milliseconds. */
    public long dateTaken;
    public int mediaType;

    public MediaBean() {
    }

    /**
     * The reads must follow writeToParcel's order exactly. If one field is added or moved on only
     * one side, every later field reads the wrong bytes.
     */
    protected MediaBean(Parcel in) {
        uri = in.readParcelable(Uri.class.getClassLoader());
        path = in.readString();
        mimeType = in.readString();
        width = in.readInt();
        height = in.readInt();
        dateTaken = in.readLong();
        mediaType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(path);
        dest.writeString(mimeType);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(dateTaken);
        dest.writeInt(mediaType);
    }

    @Override
    public int describeContents() {
        // Zero: none of the fields is a file descriptor.
        return 0;
    }

    public static final Creator<MediaBean> CREATOR = new Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel in) {
            return new MediaBean(in);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
