/*
 * Puts italic StyleSpans on a range of a Spannable and looks them up again, leaving placement and
 * matching to SpanUtils.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

public class ItalicSpanHandler implements SpanHandler {
    @Override
    public Object applyStyle(Spannable s, int start, int end, int flags) {
        StyleSpan span = new StyleSpan(Typeface.ITALIC);
        SpanUtils.setSpanIfValid(s, span, start, end, flags);
        return span;
    }

    @Override
    public Object findStyle(Spannable s, int start, int end) {
        StyleSpan[] spans = SpanUtils.getItalicSpans(s, start, end);
        // Null when containsSpan rejects the range; otherwise the first italic span found.
        return SpanUtils.containsSpan(s, start, end, spans, false) ? spans[0] : null;
    }
}
