/*
 * Marks a run of text while carrying four strings: plain text, hint, cipher text and tag, under
 * type code 1001. Its updateDrawState is empty, so as a CharacterStyle it changes nothing about
 * how the text looks. Its Parcel form is four presence-byte/string pairs in the fixed order text,
 * hint, cipherText, tag, and the reading constructor mirrors that order.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.os.Parcel;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

/**
 * Evernote custom Spans which are purpose designed.
 */
public class EvernoteDecryptedTextSpan extends CharacterStyle implements EvernoteCustomSpan {

    /**
     * Parsed once when the class loads; the image span also fills its background with this color.
     */
    public static final int DECRYPTED_TEXT_COLOR = Color.parseColor("#dfdfdf");
    
    public String text;

    public String hint;

    public String cipherText;

    public String tag;

    /**
     * Not written to the Parcel, so a span restored through CREATOR has it false.
     */
    public boolean flag;

    public EvernoteDecryptedTextSpan(String text, String hint, String cipherText, String tag) {
        this.text = text;
        this.hint = hint;
        this.cipherText = cipherText;
        this.tag = tag;
    }

    public int getSpanType() {
        return 1001;
    }

    /**
     * Left empty, so the span only carries data and has no drawing effect.
     */
    public void updateDrawState(TextPaint ds) {
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        if (text != null) {
            out.writeByte((byte) 1);
            out.writeString(text);
        } else {
            out.writeByte((byte) 0);
        }
        if (hint != null) {
            out.writeByte((byte) 1);
            out.writeString(hint);
        } else {
            out.writeByte((byte) 0);
        }

        if (cipherText != null) {
            out.writeByte((byte) 1);
            out.writeString(cipherText);
        } else {
            out.writeByte((byte) 0);
        }

        if (tag != null) {
            out.writeByte((byte) 1);
            out.writeString(tag);
        } else {
            out.writeByte((byte) 0);
        }
    }

    public static final Creator<EvernoteDecryptedTextSpan> CREATOR = new Creator() {
        public EvernoteDecryptedTextSpan createFromParcel(Parcel in) {
            return new EvernoteDecryptedTextSpan(in);
        }

        public EvernoteDecryptedTextSpan[] newArray(int size) {
            return new EvernoteDecryptedTextSpan[size];
        }
    };

    /**
     * Each field is read only after a 1 byte, in the same order writeToParcel uses. Changing
     * either order alone shifts every later field.
     */
    public EvernoteDecryptedTextSpan(Parcel in) {
        if (in.readByte() == 1) {
            text = in.readString();
        }

        if (in.readByte() == 1) {
            hint = in.readString();
        }

        if (in.readByte() == 1) {
            cipherText = in.readString();
        }

        if (in.readByte() == 1) {
            tag = in.readString();
        }
    }
}
