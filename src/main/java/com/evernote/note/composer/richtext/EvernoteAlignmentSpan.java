/*
 * Parcelable span holding an alignment string under type code 1008, written as a presence byte
 * followed by the string when it is non-null. Only value is parceled. enabled is not written, so a
 * span rebuilt through CREATOR has it false.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;

public class EvernoteAlignmentSpan implements EvernoteCustomSpan {

    public boolean enabled;
    public String value;

    public EvernoteAlignmentSpan(String value) {
        this.value = value;
    }

    @Override
    public int getSpanType() {
        return 1008;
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

    public static final Creator<EvernoteAlignmentSpan> CREATOR = new Creator() {
        public EvernoteAlignmentSpan createFromParcel(Parcel in) {
            return new EvernoteAlignmentSpan(in);
        }

        public EvernoteAlignmentSpan[] newArray(int size) {
            return new EvernoteAlignmentSpan[size];
        }
    };

    /**
     * Reads the presence byte first; a 0 leaves value null and nothing more is consumed from the
     * Parcel.
     */
    public EvernoteAlignmentSpan(Parcel in) {
        if (in.readByte() == 1) {
            value = in.readString();
        }
    }
}
