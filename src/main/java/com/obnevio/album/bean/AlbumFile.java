/*
 * Holds one album image's path, thumbnail path and checked flag, and carries them across a Parcel.
 * The Parcel constructor reads the three fields back in the order writeToParcel writes them, and
 * CREATOR builds single instances and arrays from a Parcel.
 */
package com.obnevio.album.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the device album. Parcelable so the checked images can be returned in an intent.
 */
public class AlbumFile implements Parcelable {
    private String path;
    private String thumbnailPath;
    private boolean checked;

    public AlbumFile() {
    }

    /**
     * Must read in writeToParcel's order: path, thumbnail path, then one byte where any nonzero
     * value means checked; swapping the two string reads would swap the paths.
     */
    protected AlbumFile(Parcel in) {
        path = in.readString();
        thumbnailPath = in.readString();
        checked = in.readByte() != 0;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AlbumFile> CREATOR = new Creator<AlbumFile>() {
        @Override
        public AlbumFile createFromParcel(Parcel in) {
            return new AlbumFile(in);
        }

        @Override
        public AlbumFile[] newArray(int size) {
            return new AlbumFile[size];
        }
    };
}
