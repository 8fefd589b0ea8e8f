/*
 * Wraps a CharSequence so it can go through a Parcel together with its EvernoteCustomSpan objects.
 * writeToParcel writes a presence flag, the text through TextUtils, then a count and one record
 * per custom span (type id, start, end, then the span's own data); the Parcel constructor reads
 * the same layout back and rebuilds each span from its type id. A relative-size record can also
 * add a platform RelativeSizeSpan. Reader and writer must keep the same field order.
 */
package com.evernote.note.composer.undo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.RelativeSizeSpan;

import com.evernote.note.composer.richtext.EvernoteAbsoluteSizeSpan;
import com.evernote.note.composer.richtext.EvernoteAlignmentSpan;
import com.evernote.note.composer.richtext.EvernoteBlockQuoteSpan;
import com.evernote.note.composer.richtext.EvernoteCustomSpan;
import com.evernote.note.composer.richtext.EvernoteDecryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.EvernoteHighlightSpan;
import com.evernote.note.composer.richtext.EvernoteImageSpan;
import com.evernote.note.composer.richtext.EvernoteReadOnlySpan;
import com.evernote.note.composer.richtext.EvernoteRelativeSizeSpan;
import com.evernote.note.composer.richtext.HtmlToSpannedConverter;
import com.evernote.logging.tagged.TaggedLogger;

public class ParcelableSpannedText implements Parcelable {

    /**
     * Lets Parcel and Bundle rebuild instances through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public ParcelableSpannedText createFromParcel(Parcel in) {
            return new ParcelableSpannedText(in);
        }

        public ParcelableSpannedText[] newArray(int size) {
            return new ParcelableSpannedText[size];
        }
    };

    /**
     * Null is allowed; it is written as a 0 flag and reads back as null.
     */
    public CharSequence text = null;

    public ParcelableSpannedText(final CharSequence text) {
        super();
        this.text = text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        if (text != null) {
            out.writeInt(1);
            TextUtils.writeToParcel(text, out, flags);
            // Plain text has no spans, but the zero count keeps the layout the reader expects.
            if (!(text instanceof Spanned)) {
                out.writeInt(0); // no custom spans.
            } else {
                Spanned spannedText = (Spanned) text;
                // The range 0..length covers the whole text, so every attached custom span is
                // written.
                EvernoteCustomSpan[] spans = spannedText.getSpans(0, spannedText.length(), EvernoteCustomSpan.class);
                if (spans == null || spans.length == 0) {
                    out.writeInt(0);
                } else {

                    out.writeInt(spans.length);
                    for (EvernoteCustomSpan span : spans) {
                        out.writeInt(span.getSpanType());
                        // Offsets come from this text so each span is reattached at the same range
                        // on read.
                        int spanStart = spannedText.getSpanStart(span);
                        int spanEnd = spannedText.getSpanEnd(span);
                        out.writeInt(spanStart);
                        out.writeInt(spanEnd);
                        // The span's own data ends its record, where the matching constructor in
                        // the reader's switch consumes it.
                        span.writeToParcel(out, flags);
                    }
                }
            }
        } else {
            out.writeInt(0);
        }
    }

    protected ParcelableSpannedText(Parcel in) {
        // Any flag other than 1 leaves text null and reads nothing further.
        if (in.readInt() == 1) {
            text = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);

            int numCustomSpans = in.readInt();
            // Custom spans are restored only when the count is nonzero and the rebuilt text is
            // Spannable.
            if (numCustomSpans != 0 && text instanceof Spannable) {
                Spannable spannedText = (Spannable) text;
                for (int i = 0; i < numCustomSpans; i++) {
                    int spanType = in.readInt();
                    int spanStart = in.readInt();
                    int spanEnd = in.readInt();
                    Object span = null;
                    // span type ids as written by EvernoteCustomSpan.getSpanType()
                    switch (spanType) {
                        case 1000:
                            span = new EvernoteEncryptedTextSpan(in);
                            break;
                        case 1001:
                            span = new EvernoteDecryptedTextSpan(in);
                            break;
                        case 1002:
                            span = new EvernoteReadOnlySpan(in);
                            break;
                        case 1003:
                            span = new EvernoteImageSpan(in);
                            break;
                        case 1004:
                            span = new EvernoteRelativeSizeSpan(in);
                            break;
                        case 1005:
                            span = new EvernoteHighlightSpan(in);
                            break;
                        case 1006:
                            span = new EvernoteBlockQuoteSpan(in);
                            break;
                        case 1007:
                            span = new EvernoteAbsoluteSizeSpan(in);
                            break;
                        case 1008:
                            span = new EvernoteAlignmentSpan(in);
                            break;
                        case 1009:
                            span = new HtmlToSpannedConverter.UnsupportedSpan(in);
                            break;
                    }

                    // An unknown type id is logged and nothing is attached for that record.
                    if (span == null) {
                        TaggedLogger.verbose("invalid custom span id:" + spanType);
                    } else {
                        // Both RelativeSizeSpan and AbsoluteSizeSpan are looked up over the range;
                        // e.g. a record for 5..10 with relativeSize 1.5 over text with no size
                        // spans there gets RelativeSizeSpan(1.5f) on 5..10 as well as the custom
                        // span.
                        if (spanType == 1004) {
                            // add a platform size span unless one already covers this range
                            RelativeSizeSpan[] relSpans = spannedText.getSpans(spanStart, spanEnd,
                                    RelativeSizeSpan.class);
                            if (relSpans == null || relSpans.length == 0) {
                                AbsoluteSizeSpan[] absSpans = spannedText.getSpans(spanStart, spanEnd,
                                        AbsoluteSizeSpan.class);
                                if (absSpans == null || absSpans.length == 0) {
                                    float size = ((EvernoteRelativeSizeSpan) span).relativeSize;
                                    spannedText.setSpan(new RelativeSizeSpan(size), spanStart, spanEnd,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                        }
                        // Exclusive-exclusive flags keep text typed at either edge outside the
                        // span.
                        spannedText.setSpan(span, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
    }
}
