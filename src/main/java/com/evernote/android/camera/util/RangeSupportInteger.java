package com.evernote.android.camera.util;

import java.io.Serializable;

/**
 * A closed range of ints, e.g. a frame rate range of the camera or the sizes a filter accepts.
 * Serializable, so it can be saved with the camera settings.
 */
public final class RangeSupportInteger implements Serializable, Comparable<RangeSupportInteger> {

    private final int lower;
    private final int upper;

    public RangeSupportInteger(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public int getLower() {
        return lower;
    }

    public int getUpper() {
        return upper;
    }

    public boolean contains(int value) {
        return value >= lower && value <= upper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RangeSupportInteger)) {
            return false;
        }
        RangeSupportInteger other = (RangeSupportInteger) o;
        return lower == other.lower && upper == other.upper;
    }

    @Override
    public int hashCode() {
        return 31 * lower + upper;
    }

    @Override
    public String toString() {
        return "[" + lower + ", " + upper + "]";
    }

    /** Orders by lower bound, then by upper bound. */
    @Override
    public int compareTo(RangeSupportInteger other) {
        return lower != other.lower ? Integer.compare(lower, other.lower) : Integer.compare(upper, other.upper);
    }
}
