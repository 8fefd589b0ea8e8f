/*
 * A highlight span: a background colour that also reports span type 1005 through
 * EvernoteCustomSpan, with the colour carried through BackgroundColorSpan's own parcel form.
 */
package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.style.BackgroundColorSpan;

/**
 * The highlighter's background colour; written to HTML with "-evernote-highlight:true".
 */
public class EvernoteHighlightSpan extends BackgroundColorSpan implements EvernoteCustomSpan {

    public EvernoteHighlightSpan(int color) {
        super(color);
    }

    public EvernoteHighlightSpan(Parcel in) {
        super(in);
    }

    @Override
    public int getSpanType() {
        return 1005;
    }

    /**
     * Rebuilds a span from a Parcel through the Parcel constructor, so the fields are read back in
     * the order BackgroundColorSpan wrote them.
     */
    public static final Creator<EvernoteHighlightSpan> CREATOR = new Creator<EvernoteHighlightSpan>() {
        public EvernoteHighlightSpan createFromParcel(Parcel in) {
            return new EvernoteHighlightSpan(in);
        }

        public EvernoteHighlightSpan[] newArray(int size) {
            return new EvernoteHighlightSpan[size];
        }
    };
}
