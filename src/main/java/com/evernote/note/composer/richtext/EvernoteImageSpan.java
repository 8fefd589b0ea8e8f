/*
 * Replaces text with a bitmap decoded from the drawable resource resId, drawn over a filled
 * background, under type code 1003. getSize decodes the bitmap on first use and stores the width
 * that draw relies on, so it has to run before draw, as text layout does. Only resId is parceled;
 * the bitmap is decoded again after a restore.
 */
package com.evernote.note.composer.richtext;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.text.style.ReplacementSpan;

import com.evernote.Evernote;

/**
 * Evernote custom Image Spans. The image resource is identified through resId.
 *
 */

public class EvernoteImageSpan extends ReplacementSpan implements EvernoteCustomSpan {

    int resId;

    Bitmap bitmap;

    private int width;

    public EvernoteImageSpan(int resId) {
        this.resId = resId;
    }

    @Override
    public int getSpanType() {
        return 1003;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(resId);
    }

    public static final Creator<EvernoteImageSpan> CREATOR = new Creator() {
        public EvernoteImageSpan createFromParcel(Parcel in) {
            return new EvernoteImageSpan(in);
        }

        public EvernoteImageSpan[] newArray(int size) {
            return new EvernoteImageSpan[size];
        }
    };

    public EvernoteImageSpan(Parcel in) {
        resId = in.readInt();
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {

        // The paint passed in is recolored to the decrypted-text color and set to fill, then
        // reused for drawing the bitmap.
        paint.setColor(EvernoteDecryptedTextSpan.DECRYPTED_TEXT_COLOR);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, top, x + width, bottom, paint);
        Rect rectSrc = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The bitmap is squeezed into a box inset 6 px from each side of width: a 40 px bitmap
        // gives width 46 and a destination 34 px wide.
        RectF rectDst = new RectF(x + 6, top, x + width - 6, bottom);
        canvas.drawBitmap(bitmap, rectSrc, rectDst, paint);

    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Resources r = null;

        if (bitmap == null) {
            r = Evernote.getAppContext().getResources();
            bitmap = BitmapFactory.decodeResource(r, resId);
        }

        // Reset on every call; if the resource cannot be decoded, bitmap stays null and the span
        // takes no width.
        width = 0;

        if (bitmap != null) {
            // 6 px of padding plus the bitmap's own width, so a 40 px bitmap reports 46.
            width += 6 + bitmap.getWidth();
        }

        return width;
    }
}
