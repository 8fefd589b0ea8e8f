/*
 * Replaces a run of text with a fixed-width indicator image, under type code 1000. getSize reports
 * encryptedViewWidth whatever characters are covered, so layout reserves exactly that slot, and
 * draw stretches the indicator bitmap into it. Like the decrypted-text span, it carries text,
 * hint, cipherText and tag, parceled as four presence-byte/string pairs in that order. icon and
 * flag are not parceled.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.text.style.ReplacementSpan;

import com.evernote.Evernote;
import com.obnevio.voicenote.R;

/**
 * Evernote custom Spans which are purpose designed.
 */
public class EvernoteEncryptedTextSpan extends ReplacementSpan implements EvernoteCustomSpan {

    /**
     * Read from a dimension resource once at class load, so the application context must already
     * exist by then. The int cast truncates, so 120.7 px becomes 120.
     */
    public static final int encryptedViewWidth = (int) Evernote.getAppContext().getResources()
            .getDimension(R.dimen.encrypted_view_width);

    /**
     * Decoded lazily on the first draw and reused for later draws of this span instance; a
     * restored span decodes it again.
     */
    private Bitmap icon;
    public String text;

    public String hint;

    public String cipherText;

    public String tag;

    public boolean flag;

    public EvernoteEncryptedTextSpan(String text, String hint, String cipherText, String tag) {
        this.text = text;
        this.hint = hint;
        this.cipherText = cipherText;
        this.tag = tag;
    }

    @Override
    public int getSpanType() {
        return 1000;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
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

    public static final Creator<EvernoteEncryptedTextSpan> CREATOR = new Creator() {
        public EvernoteEncryptedTextSpan createFromParcel(Parcel in) {
            return new EvernoteEncryptedTextSpan(in);
        }

        public EvernoteEncryptedTextSpan[] newArray(int size) {
            return new EvernoteEncryptedTextSpan[size];
        }
    };

    /**
     * Reads the four fields in the same order writeToParcel writes them, each only after a 1 byte.
     */
    public EvernoteEncryptedTextSpan(Parcel in) {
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

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {

        if (icon == null) {
            icon = BitmapFactory
                    .decodeResource(Evernote.getAppContext().getResources(), R.drawable.text_encryption_indicator);
        }
        // The whole bitmap is the source rectangle, so the complete icon is scaled into the
        // destination.
        Rect iconRect = new Rect(0, 0, icon.getWidth(), icon.getHeight());
        // Insets the line box by 3 px at top and bottom: a line from top 10 to bottom 50 draws the
        // icon from 13 to 47. The icon is scaled to that height and to encryptedViewWidth wide,
        // whatever its own size.
        top += 3;
        bottom -= 3;
        RectF destRect = new RectF(x, top, x + encryptedViewWidth, bottom);
        canvas.drawBitmap(icon, iconRect, destRect, paint);

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left untouched, so the span does not change the line's ascent or descent.
        return encryptedViewWidth;
    }

}
