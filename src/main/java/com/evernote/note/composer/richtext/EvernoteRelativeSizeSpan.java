/*
 * Holds a relative size factor, a label and paired fromValues/toValues string arrays under type
 * code 1004. The constructor refuses arrays of different lengths, which lets writeToParcel index
 * both with one count. The Parcel layout is the float, flag as an int, and a presence byte for
 * label. Only when label is present does a pair count follow, then alternating from/to strings.
 * locked and rtl are not written.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;

public class EvernoteRelativeSizeSpan implements EvernoteCustomSpan {

    public float relativeSize;

    public String label;

    public String[] fromValues;

    public String[] toValues;

    public boolean locked;
    public boolean rtl;

    public boolean flag;

    public EvernoteRelativeSizeSpan(float relativeSize, String label, String[] fromValues, String[] toValues) {
        this.relativeSize = relativeSize;
        this.label = label;
        this.fromValues = fromValues;
        this.toValues = toValues;

        // Checked after the fields are assigned, and a null array on either side skips the check:
        // 2 and 3 entries throw, but 2 entries and null do not.
        if (fromValues != null && toValues != null && fromValues.length != toValues.length) {
            throw new IllegalArgumentException("invalid param");
        }

    }

    @Override
    public int getSpanType() {
        return 1004;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeFloat(relativeSize);
        out.writeInt(flag ? 1 : 0);
        if (label != null) {
            out.writeByte((byte) 1);
            out.writeString(label);

            // The arrays are written only together with a label; with a null label they are left
            // out of the Parcel entirely.
            if (fromValues != null && toValues != null) {
                int len = fromValues.length;
                out.writeInt(len);

                // Two pairs write the count 2, then from0, to0, from1, to1.
                for (int i = 0; i < len; i++) {
                    out.writeString(fromValues[i]);
                    out.writeString(toValues[i]);
                }

            } else {
                out.writeInt(0);
            }

        } else {
            out.writeByte((byte) 0);
        }
    }

    public static final Creator<EvernoteRelativeSizeSpan> CREATOR = new Creator<EvernoteRelativeSizeSpan>() {
        public EvernoteRelativeSizeSpan createFromParcel(Parcel in) {
            return new EvernoteRelativeSizeSpan(in);
        }

        public EvernoteRelativeSizeSpan[] newArray(int size) {
            return new EvernoteRelativeSizeSpan[size];
        }
    };

    public EvernoteRelativeSizeSpan(Parcel in) {
        relativeSize = in.readFloat();
        flag = in.readInt() == 1;
        if (in.readByte() == 1) {
            label = in.readString();
            int len = in.readInt();
            // A count of 0 leaves both arrays null, so empty arrays come back as null after a
            // round trip.
            if (len > 0) {
                fromValues = new String[len];
                toValues = new String[len];
                for (int i = 0; i < len; i++) {
                    fromValues[i] = in.readString();
                    toValues[i] = in.readString();
                }
            }
        }
    }

}
