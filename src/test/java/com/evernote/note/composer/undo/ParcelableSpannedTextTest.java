/*
 * Round-trips a spanned text through a Parcel by way of ParcelableSpannedText. It checks that a
 * highlight span and a kept unsupported-style span come back with their colour, property, value
 * and position. The text is written to a parcel, the read position is rewound, and the text is
 * rebuilt through the CREATOR.
 */
package com.evernote.note.composer.undo;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.text.Spanned;
import android.text.SpannableStringBuilder;

import com.evernote.note.composer.richtext.EvernoteHighlightSpan;
import com.evernote.note.composer.richtext.HighlightSpanStrategy;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelableSpannedTextTest {

    @Test
    public void aHighlightAndAKeptStyleComeBackAsThemselves() {
        SpannableStringBuilder text = new SpannableStringBuilder("mark this font");
        new HighlightSpanStrategy().applyStyle(text, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The unsupported span is built from a parcel holding a property name, a value and an int,
        // in that order. The parcel is rewound so the span's constructor reads from the start, and
        // it is recycled after the span is made.
        Parcel style = Parcel.obtain();
        style.writeString("font-family");
        style.writeString("Georgia");
        style.writeInt(0);
        style.setDataPosition(0);
        text.setSpan(new HtmlToSpannedConverter.UnsupportedSpan(style), 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.recycle();

        Parcel parcel = Parcel.obtain();
        new ParcelableSpannedText(text).writeToParcel(parcel, 0);
        // Rewinding is needed before reading; otherwise the creator would start at the end of what
        // was written.
        parcel.setDataPosition(0);
        Spanned back = (Spanned) ((ParcelableSpannedText) ParcelableSpannedText.CREATOR.createFromParcel(parcel)).text;
        parcel.recycle();

        EvernoteHighlightSpan[] highlights = back.getSpans(0, back.length(), EvernoteHighlightSpan.class);
        assertEquals(1, highlights.length);
        assertEquals(HighlightSpanStrategy.DEFAULT_HIGHLIGHT_COLOR, highlights[0].getBackgroundColor());
        HtmlToSpannedConverter.UnsupportedSpan[] kept = back.getSpans(0, back.length(), HtmlToSpannedConverter.UnsupportedSpan.class);
        assertEquals(1, kept.length);
        assertEquals("font-family", kept[0].property);
        assertEquals("Georgia", kept[0].value);
        // Start 10 is where the span was set over "font", so span positions survive the round
        // trip.
        assertEquals(10, back.getSpanStart(kept[0]));
    }
}
