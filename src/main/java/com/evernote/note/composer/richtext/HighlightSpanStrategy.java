/*
 * Applies and detects highlight spans over a range, using SpanUtils for span creation, placement
 * and coverage checks.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Color;
import android.text.Spannable;

public class HighlightSpanStrategy
  implements SpanHandler
{
  /**
   * Color given to highlights created by SpanUtils.createHighlightSpan.
   */
  public static final int DEFAULT_HIGHLIGHT_COLOR = Color.parseColor("#fffaa5");

    @Override
    public Object applyStyle(Spannable text, int start, int end, int flags) {
        EvernoteHighlightSpan span = SpanUtils.createHighlightSpan();
        SpanUtils.setSpanIfValid(text, span, start, end, flags);
        return span;
    }

  @Override
  public Object findStyle(Spannable text, int start, int end)
  {
      EvernoteHighlightSpan[] highlightSpans = text.getSpans(start, end, EvernoteHighlightSpan.class);
      // Returns the first highlight span only when highlights together cover the whole range.
      if(SpanUtils.containsSpan(text, start, end, highlightSpans, false))
          return highlightSpans[0];
      return null;
  }
}
