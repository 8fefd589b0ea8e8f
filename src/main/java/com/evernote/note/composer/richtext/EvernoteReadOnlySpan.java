/*
 * Stateless marker span with type code 1002. It has no fields, writes nothing to a Parcel and
 * reads nothing back. Its empty updateDrawState leaves the text's appearance unchanged, so its
 * only effect is its presence on a range.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Evernote custom Spans which are purpose designed.
 */
public class EvernoteReadOnlySpan extends CharacterStyle implements EvernoteCustomSpan {

    public EvernoteReadOnlySpan() {
    }

    public int getSpanType() {
        return 1002;
    }

    public void updateDrawState(TextPaint tp) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
    }

    public static final Creator<EvernoteReadOnlySpan> CREATOR = new Creator() {
        public EvernoteReadOnlySpan createFromParcel(Parcel in) {
            return new EvernoteReadOnlySpan(in);
        }

        public EvernoteReadOnlySpan[] newArray(int size) {
            return new EvernoteReadOnlySpan[size];
        }
    };

    public EvernoteReadOnlySpan(Parcel in) {
    }
}
