/*
 * Maps int keys to long values in two parallel arrays kept sorted by key, where size counts the
 * slots in use. binarySearch returns either a key's slot or, as a negative complement, the slot
 * where the key belongs, and put, get and delete all rely on it. Entries are shifted so the first
 * size slots stay in key order.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Maps int keys to long values, keeping the keys sorted.
 */
public class SparseLongArraySupport implements Cloneable, Parcelable {

    private int[] keys;
    private long[] values;
    private int size;

    public SparseLongArraySupport() {
        super();
        values = new long[0xa];
        keys = new int[0xa];
        size = 0;
    }

    /**
     * Searches only the first start entries. For keys {2,5,9} and value 6, low ends at 2 and ~2 =
     * -3 is returned.
     */
    private static int binarySearch(int[] a, int start, int value) {
        int high = start - 1, low = 0, guess;

        while (low <= high) {
            // The unsigned shift halves the sum without going negative if it overflows.
            guess = (low + high) >>> 1;
            if (a[guess] < value) {
                low = guess + 1;
            } else if (a[guess] > value) {
                high = guess - 1;
            } else {
                return guess;
            }
        }
        return ~low;
    }

    public static final Creator<SparseLongArraySupport> CREATOR = new Creator<SparseLongArraySupport>() {
        @Override
        public SparseLongArraySupport createFromParcel(Parcel in) {
            return new SparseLongArraySupport(in);
        }

        @Override
        public SparseLongArraySupport[] newArray(int size) {
            return new SparseLongArraySupport[size];
        }
    };

    /**
     * Only the count is reset; old entries past size are ignored by searches and overwritten by
     * put.
     */
    public void clear() {
        this.size = 0;
    }

    public void delete(int key) {
        int i = binarySearch(keys, size, key);
        if (i >= 0) {
            // Moves the size-(i+1) entries after i one slot left, overwriting the removed one.
            System.arraycopy(keys, i + 1, keys, i, size - (i + 1));
            System.arraycopy(values, i + 1, values, i, size - (i + 1));
            size--;
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SparseLongArraySupport clone = null;
        try {
            clone = (SparseLongArraySupport) super.clone();
            // Copies the arrays so the clone and the original do not share storage.
            clone.keys = this.keys.clone();
            clone.values = this.values.clone();
        } catch (CloneNotSupportedException cnse) {

        }
        return clone;
    }

    public long get(int key, long defaultValue) {
        int i = binarySearch(keys, size, key);
        if (i < 0) {
            return defaultValue;
        }
        return values[i];
    }

    public void put(int key, long value) {
        int i = binarySearch(keys, size, key);

        if (i >= 0) {
            values[i] = value;
            return;
        } else {
            // Turns the negative search result back into the insertion index.
            i = ~i;
        }

        int[] newKeys = keys;
        // If there is spare room, the tail shifts right in place to open slot i.
        if (size + 1 <= keys.length) {
            System.arraycopy(newKeys, i, newKeys, i + 1, size - i);
            newKeys[i] = key;
        } else {
            // When full, capacity grows to 8 if size is at most 4, otherwise doubles; a full array
            // of 10 grows to 20.
            newKeys = new int[(size <= 0x4 ? 0x8 : size * 2)];
            System.arraycopy(keys, 0, newKeys, 0, i);
            newKeys[i] = key;
            System.arraycopy(keys, i, newKeys, i + 1, keys.length - i);
        }
        keys = newKeys;

        long[] newValues = values;
        if (size + 1 <= newValues.length) {
            System.arraycopy(newValues, i, newValues, i + 1, size - i);
            newValues[i] = value;
        } else {
            // Uses the same growth rule as the keys, so both arrays keep equal capacity.
            newValues = new long[size > 0x4 ? (size * 2) : 0x8];
            System.arraycopy(values, 0, newValues, 0x0, i);
            newValues[i] = value;
            System.arraycopy(values, i, newValues, i + 1, values.length - i);
        }
        values = newValues;
        size++;
    }

    @Override
    public String toString() {
        if (size <= 0) {
            return "{}";
        }

        StringBuilder buffer = new StringBuilder(size * 28);
        buffer.append('{');
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            int key = keys[i];
            buffer.append(key);
            buffer.append('=');
            long value = values[i];
            buffer.append(value);
        }
        buffer.append('}');
        return buffer.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole arrays, including unused slots; the stored size limits which entries
        // count, and the order must match the Parcel constructor.
        dest.writeIntArray(keys);
        dest.writeLongArray(values);
        dest.writeInt(size);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected SparseLongArraySupport(Parcel in) {
        keys = in.createIntArray();
        values = in.createLongArray();
        size = in.readInt();
    }
}
