package com.evernote.note.composer.richtext;

import android.text.Spannable;
import android.text.style.StyleSpan;

/**
 * Bold is StyleSpan style 1.
 */
public class BoldSpanStrategy
  implements SpanHandler
{
  @Override
  public Object applyStyle(Spannable input, int start, int end, int flags)
  {
    StyleSpan localStyleSpan = new StyleSpan(1);
    SpanUtils.setSpanIfValid(input, localStyleSpan, start, end, flags);
    return localStyleSpan;
  }

  @Override
  public Object findStyle(Spannable input, int start, int end) {      
      StyleSpan[] localArrayOfStyleSpan = SpanUtils.getBoldSpans(input, start, end);
      if (SpanUtils.containsSpan(input, start, end, localArrayOfStyleSpan, false)) {
          return localArrayOfStyleSpan[0];
      }
      return null;
  }
}
