package com.evernote.note.composer.richtext;

import android.os.Parcel;
import android.text.Editable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

import java.util.Stack;

/** Pieces of the note HTML to rich text conversion that other classes share. */
public final class HtmlToSpannedConverter {

    private HtmlToSpannedConverter() {
    }

    /** Handles a tag that the conversion itself does not know. */
    public interface CustomTagHandler {
        void handleTag(boolean opening, String tag, XmlPullParser tagContent, Editable output, Stack oList)
                throws SAXException;
    }

    /**
     * Keeps a style property that the editor cannot show (for example a font family), so that
     * NoteHtmlWriter writes it back as a span style unless it was skipped. It does not change how
     * text is drawn.
     */
    public static class UnsupportedSpan extends CharacterStyle implements EvernoteCustomSpan {
        public final String property;
        public final String value;
        public boolean skipped;

        public UnsupportedSpan(Parcel in) {
            property = in.readString();
            value = in.readString();
            skipped = in.readInt() != 0;
        }

        @Override
        public int getSpanType() {
            return 1009;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeString(property);
            out.writeString(value);
            out.writeInt(skipped ? 1 : 0);
        }

        public static final Creator<UnsupportedSpan> CREATOR = new Creator<UnsupportedSpan>() {
            @Override
            public UnsupportedSpan createFromParcel(Parcel in) {
                return new UnsupportedSpan(in);
            }

            @Override
            public UnsupportedSpan[] newArray(int size) {
                return new UnsupportedSpan[size];
            }
        };
    }
}
