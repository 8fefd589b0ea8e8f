/*
 * Parcelable span holding one string under type code 1006. It is parceled as a presence byte, 1
 * with the string or 0 without, and read back through CREATOR in the same order, so null stays
 * null.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;

public class EvernoteBlockQuoteSpan implements EvernoteCustomSpan {

    public String value;

    public EvernoteBlockQuoteSpan(String value) {
        this.value = value;
    }

    @Override
    public int getSpanType() {
        return 1006;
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

    public static final Creator<EvernoteBlockQuoteSpan> CREATOR = new Creator() {
        public EvernoteBlockQuoteSpan createFromParcel(Parcel in) {
            return new EvernoteBlockQuoteSpan(in);
        }

        public EvernoteBlockQuoteSpan[] newArray(int size) {
            return new EvernoteBlockQuoteSpan[size];
        }
    };

    /**
     * The reading order must match writeToParcel exactly, or the byte and string that follow in
     * the Parcel are misread.
     */
    public EvernoteBlockQuoteSpan(Parcel in) {
        if (in.readByte() == 1) {
            value = in.readString();
        }
    }
}
