/*
 * Applies and detects bold StyleSpans over a range of a Spannable, and leaves placement and
 * coverage checks to SpanUtils.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.StyleSpan;

public class BoldSpanStrategy
  implements SpanHandler
{
  @Override
  public Object applyStyle(Spannable input, int start, int end, int flags)
  {
    StyleSpan span = new StyleSpan(Typeface.BOLD);
    SpanUtils.setSpanIfValid(input, span, start, end, flags);
    return span;
  }

  @Override
  public Object findStyle(Spannable input, int start, int end) {      
      StyleSpan[] boldSpans = SpanUtils.getBoldSpans(input, start, end);
      // Returns the first bold span only when bold spans together cover the whole range.
      // BOLD_ITALIC spans are not counted because getBoldSpans keeps exact BOLD only.
      if (SpanUtils.containsSpan(input, start, end, boldSpans, false)) {
          return boldSpans[0];
      }
      return null;
  }
}
