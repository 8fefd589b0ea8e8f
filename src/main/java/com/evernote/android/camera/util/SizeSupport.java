package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.evernote.android.camera.CameraHolder;

import java.util.Comparator;

/**
 * Helper class to have the size of an image, preview or
 * whatever there is available.
 */
@SuppressWarnings("SuspiciousNameCombination")
public final class SizeSupport implements Comparable, Parcelable {

    /**
     * Orders by area only, so sizes like 4x1 and 2x2 compare as equal.
     */
    public static final Comparator<SizeSupport> AREA_COMPARATOR =
            new Comparator<SizeSupport>() {
        public int compare(@NonNull SizeSupport lhs,
                           @NonNull SizeSupport rhs) {
            // avoiding overflow in multiplication
            return Long.signum(
                (long) lhs.getWidth() * lhs.getHeight() -
                (long) rhs.getWidth() * rhs.getHeight());
        }
    };

    /**
     * Always throws; the return type only lets callers write "throw invalidSizeError(s)".
     */
    private static NumberFormatException invalidSizeError(String s) {
        throw new NumberFormatException("Invalid Size: \"" + s + "\"");
    }

    /**
     * Orders sizes by how close their aspect ratio is to a target ratio.
     */
    public static class AspectRatioDistanceComparator implements Comparator {

        /**
         * Long side divided by short side, so always 1 or more.
         */
        private final double targetRatio;

        public AspectRatioDistanceComparator(double targetRatio) {
            this.targetRatio = targetRatio;
        }

        /**
         * Elements must be SizeSupport or the cast throws ClassCastException.
         */
        public int compare(@NonNull Object lhs, @NonNull Object rhs) {
            SizeSupport size1 = (SizeSupport) lhs;
            SizeSupport size2 = (SizeSupport) rhs;
            double distance1 = Math.abs(targetRatio - size1.getAspectRatio());
            double distance2 = Math.abs(targetRatio - size2.getAspectRatio());
            return Double.compare(distance1, distance2);
        }
    };

    public static final Creator<SizeSupport> CREATOR = new Creator<SizeSupport>() {
        @Override
        public SizeSupport createFromParcel(Parcel in) {
            // Reads width and then height, the order writeToParcel writes them.
            return new SizeSupport(in.readInt(), in.readInt());
        }

        @Override
        public SizeSupport[] newArray(int size) {
            return new SizeSupport[size];
        }
    };

    private final int width;
    private final int height;

    public SizeSupport(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Parses the specified string as a size value.
     * The string must be a string representation of a size value: two numbers first separated by an
     * 'x' or '*' character. For example, {@code parseSize("1x1")} returns {@code
     * new Size(1, 1)}.
     *
     * @param string the string representation of a size value.
     * @return the size value represented by {@code string}.
     * @throws NumberFormatException if {@code string} cannot be parsed as a size value.
     */
    public static SizeSupport parseSize(String string) throws NumberFormatException {
        java.util.Objects.requireNonNull(string, "string must not be null");

        // '*' is checked first, so in "2x3*4" the split comes at '*'.
        int sIndex = string.indexOf('*');
        if (sIndex < 0) {
            sIndex = string.indexOf('x');
        }
        if (sIndex < 0) {
            invalidSizeError(string);
        }

        try {
            // Text around the separator must be plain integers; "1x" or "x1" fails and is rethrown
            // with the whole input in the message.
            return new SizeSupport(Integer.parseInt(string.substring(0, sIndex)),
                    Integer.parseInt(string.substring(sIndex + 1)));
        } catch (NumberFormatException e) {
            throw invalidSizeError(string);
        }
    }

    public int getArea() {
        // Plain int product, which can overflow for large sides; AREA_COMPARATOR uses long.
        return width * height;
    }

    public double getAspectRatio() {
        // Independent of orientation: 1920x1080 and 1080x1920 both give 1.777...; a zero side
        // gives infinity or NaN.
        return ((double) Math.max(width, height)) / Math.min(width, height);
    }

    public int getHeight() {
        return height;
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Same ordering as AREA_COMPARATOR, so it can disagree with equals for different sizes of
        // equal area.
        return AREA_COMPARATOR.compare(this, (SizeSupport) another);
    }

    public int getLongSide() {
        return Math.max(width, height);
    }

    public int getShortSide() {
        return Math.min(width, height);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        if (obj instanceof SizeSupport) {
            SizeSupport lhs = (SizeSupport) obj;
            return width == lhs.width && height == lhs.height;
        }
        return false;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int hashCode() {
        // assuming most sizes are <2^16, doing a rotate will give us perfect hashing
        return height ^ ((width << (Integer.SIZE / 2)) | (width >>> (Integer.SIZE / 2)));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

}
