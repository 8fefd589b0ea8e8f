/*
 * Parcelable span holding one size string under type code 1007. writeToParcel writes a presence
 * byte, 1 followed by the string or 0 alone. The Parcel constructor reads the same layout, so a
 * null value comes back as null.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;

/**
 * Evernote custom Spans which are purpose designed.
 *
 */
public class EvernoteAbsoluteSizeSpan implements EvernoteCustomSpan {

    public String value;

    public EvernoteAbsoluteSizeSpan(String value) {
        this.value = value;
    }

    @Override
    public int getSpanType() {
        return 1007;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (value == null) {
            out.writeByte((byte) 0);
        } else {
            out.writeByte((byte) 1);
            out.writeString(value);
        }
    }

    public static final Creator<EvernoteAbsoluteSizeSpan> CREATOR = new Creator() {
        public EvernoteAbsoluteSizeSpan createFromParcel(Parcel in) {
            return new EvernoteAbsoluteSizeSpan(in);
        }

        public EvernoteAbsoluteSizeSpan[] newArray(int size) {
            return new EvernoteAbsoluteSizeSpan[size];
        }
    };

    /**
     * Must stay in step with writeToParcel: the string is read only when the leading byte is 1,
     * otherwise value stays null.
     */
    public EvernoteAbsoluteSizeSpan(Parcel in) {
        if (in.readByte() == 1) {
            value = in.readString();
        }
    }
}
