/*
 * Underline style handler: applying creates an UnderlineSpan, passes it to
 * SpanUtils.setSpanIfValid and returns it. Finding returns the first UnderlineSpan in the range
 * when SpanUtils.containsSpan accepts it, otherwise null.
 */
package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.UnderlineSpan;

public class UnderlineSpanHandler implements SpanHandler {
    @Override
    public Object applyStyle(Spannable s, int start, int end, int flags) {
        UnderlineSpan span = new UnderlineSpan();
        SpanUtils.setSpanIfValid(s, span, start, end, flags);
        return span;
    }

    @Override
    public Object findStyle(Spannable s, int start, int end) {
        UnderlineSpan[] spans = s.getSpans(start, end, UnderlineSpan.class);
        return SpanUtils.containsSpan(s, start, end, spans, true) ? spans[0] : null;
    }
}
