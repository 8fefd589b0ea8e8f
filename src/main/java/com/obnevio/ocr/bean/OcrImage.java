/*
 * Carries one image through batch recognition: its path, a thumbnail bitmap, the text found, a
 * state code and a selected flag. Being Parcelable lets the image travel inside an Intent, and
 * CREATOR rebuilds each object by reading the fields back in exactly the order writeToParcel
 * writes them.
 */
package com.obnevio.ocr.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of an OCR batch. Type: 0 waiting, 1 recognized text, 2 failed, 3 no words found.
 */
public class OcrImage implements Parcelable {
    /**
     * The reads must follow writeToParcel's order (path, thumbnail, text, type, selected);
     * swapping two writes without swapping the reads would shift values into the wrong fields.
     */
    public static final Creator<OcrImage> CREATOR = new Creator<OcrImage>() {
        @Override
        public OcrImage createFromParcel(Parcel in) {
            OcrImage image = new OcrImage();
            image.imagePath = in.readString();
            // Bitmap's class loader is needed to rebuild the thumbnail; a null thumbnail written
            // by writeParcelable comes back as null.
            image.thumbnail = in.readParcelable(Bitmap.class.getClassLoader());
            image.text = in.readString();
            image.type = in.readInt();
            // The flag is stored as 1 or 0, so any nonzero int reads as true.
            image.selected = in.readInt() != 0;
            return image;
        }

        @Override
        public OcrImage[] newArray(int size) {
            return new OcrImage[size];
        }
    };

    private String imagePath;
    private Bitmap thumbnail;
    private String text;
    /**
     * Starts at 0, the waiting state, until a setter changes it.
     */
    private int type;
    private boolean selected;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /** Handed to the screen that started OCR inside the result intent. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imagePath);
        dest.writeParcelable(thumbnail, flags);
        dest.writeString(text);
        dest.writeInt(type);
        dest.writeInt(selected ? 1 : 0);
    }
}
