/*
 * Checks that the highlight strategy applies a span in the default highlight colour and finds it
 * again only for ranges the span fully covers. It also checks that removing highlight from inside
 * a span keeps the span's leading part. Each test builds a SpannableStringBuilder, applies a span
 * with given flags, then queries it through findStyle or getSpans.
 */
package com.evernote.note.composer.richtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HighlightSpanStrategyTest {

    @Test
    public void findsAHighlightOnlyWhereItCoversTheWholeRange() {
        SpannableStringBuilder text = new SpannableStringBuilder("highlight this text");
        HighlightSpanStrategy strategy = new HighlightSpanStrategy();

        // The span covers characters 10 to 13, the word "this". The exclusive-inclusive flag lets
        // text typed at index 14 join it.
        Object span = strategy.applyStyle(text, 10, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        assertEquals(HighlightSpanStrategy.DEFAULT_HIGHLIGHT_COLOR, ((EvernoteHighlightSpan) span).getBackgroundColor());
        assertSame(span, strategy.findStyle(text, 11, 13));
        // Starting at 8 takes in two characters before the span's start at 10, so no highlight
        // covers the whole range.
        assertNull(strategy.findStyle(text, 8, 13));
        // At the cursor, an exclusive-inclusive span goes on past its end but not before its start.
        assertSame(span, strategy.findStyle(text, 14, 14));
        assertNull(strategy.findStyle(text, 10, 10));
    }

    @Test
    public void removingPartOfAHighlightKeepsTheRestBefore() {
        SpannableStringBuilder text = new SpannableStringBuilder("highlight this text");
        new HighlightSpanStrategy().applyStyle(text, 0, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The span covers 0 to 14 and 5 to 9 is cut out of it. The test checks that the part
        // before is trimmed to end at 5 and that the cut range no longer finds a highlight.
        SpanUtils.removeHighlightSpans(text, 5, 9);

        EvernoteHighlightSpan[] before = text.getSpans(0, 1, EvernoteHighlightSpan.class);
        assertEquals(1, before.length);
        assertEquals(0, text.getSpanStart(before[0]));
        assertEquals(5, text.getSpanEnd(before[0]));
        assertNull(new HighlightSpanStrategy().findStyle(text, 6, 8));
    }
}
