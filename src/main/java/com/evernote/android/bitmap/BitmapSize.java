/*
 * Immutable width and height pair for bitmaps. Sizes are ordered by pixel area, are equal only
 * when both dimensions match, and cross Android parcels as two ints.
 */
package com.evernote.android.bitmap;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Comparator;

public final class BitmapSize implements Comparable<BitmapSize>, Parcelable {
    public static final Comparator<BitmapSize> AREA_COMPARATOR = new Comparator<BitmapSize>() {

        @Override
        public int compare(BitmapSize first, BitmapSize second) {
            // Multiplies in long so large areas do not overflow: 50000x50000 is 2,500,000,000,
            // which is beyond int range. Long.signum reduces the difference to -1, 0 or 1.
            return Long.signum(((long) first.width()) * ((long) first.height()) - ((long) second.width()) * ((long) second.height()));
        }
    };
    public static final Parcelable.Creator<BitmapSize> CREATOR = new Parcelable.Creator<BitmapSize>() {

        @Override
        public BitmapSize createFromParcel(Parcel parcel) {
            // Reads width then height, the order writeToParcel writes them. Java evaluates
            // arguments left to right, so the first int becomes the width.
            return new BitmapSize(parcel.readInt(), parcel.readInt());
        }

        @Override
        public BitmapSize[] newArray(int size) {
            return new BitmapSize[size];
        }
    };
    private final int height;
    private final int width;

    public BitmapSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int height() {
        return this.height;
    }

    public int smallerDimension() {
        return Math.min(this.width, this.height);
    }

    public int width() {
        return this.width;
    }

    /** The same as width(), under the getter name that Kotlin callers read as a property. */
    public int getWidth() {
        return this.width;
    }

    /** The same as height(), under the getter name that Kotlin callers read as a property. */
    public int getHeight() {
        return this.height;
    }

    @Override
    public int compareTo(@NonNull BitmapSize bitmapSize) {
        // Orders by area alone, so 2x8 and 4x4 compare as 0 while equals says they differ. Sorted
        // collections of this class treat such sizes as one.
        return AREA_COMPARATOR.compare(this, bitmapSize);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equal = false;
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof BitmapSize) {
            BitmapSize bitmapSize = (BitmapSize) obj;
            if (this.width == bitmapSize.width && this.height == bitmapSize.height) {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int height = this.height;
        int width = this.width;
        // Rotates the width by 16 bits before the XOR so swapped dimensions hash apart: width 1
        // and height 2 give 0x10002, while width 2 and height 1 give 0x20001.
        return height ^ ((width << 16) | (width >>> 16));
    }

    @Override
    public String toString() {
        return this.width + "x" + this.height;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
    }
}
