/*
 * Static helpers for inline formatting spans on Spannable text: testing whether spans cover a
 * range, fetching bold or italic StyleSpans, creating highlight spans, removing a style from a
 * range while keeping its parts outside, and trimming text. The span strategies call containsSpan
 * and setSpanIfValid. The remove methods split each overlapping span and rebuild the outside
 * pieces through setSpanIfValid, which drops any piece whose start is after its end.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import app.text.TextHelpers;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.ArrayList;

public class SpanUtils
{
    protected static final TaggedLogger LOG;

    static {
        String simpleName = SpanUtils.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    private SpanUtils() {}

      /**
       * Tells whether the given spans fully cover start..end, accepted in either order; an empty
       * array gives false. When the last argument is true, spans with flag bit 0x100 set are
       * ignored.
       */
      public static <T> boolean containsSpan(Spannable input, int start, int end, T[] spanHandlers, boolean ignoreSecurityAppliedSpans) {
          int counter = 0;
          if (spanHandlers.length == 0) {
              return false;
          }

          int tmpStart = Math.min(start, end);
          end = Math.max(start, end);
          start = tmpStart;

          // A collapsed range is a cursor. A span ending there counts only if its end is
          // inclusive, and one starting there only if its start is inclusive. A span strictly
          // containing the cursor counts, and one wholly before or after is skipped.
          if (start == end) {
              for (Object spanHandler : spanHandlers) {
                  int spanFlags = input.getSpanFlags(spanHandler);
                  if (ignoreSecurityAppliedSpans) {
                      if ((spanFlags & 0x100) == 256) {
                          continue;
                      }
                  }

                  int spanStartPos = input.getSpanStart(spanHandler);
                  int spanEndPos = input.getSpanEnd(spanHandler);

                  // Example: at cursor 5, a SPAN_EXCLUSIVE_INCLUSIVE span 0..5 counts, while a
                  // SPAN_INCLUSIVE_EXCLUSIVE span 0..5 is skipped.
                  if (spanEndPos == end) {
                      if ((spanFlags & Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ||
                              (spanFlags & Spanned.SPAN_INCLUSIVE_EXCLUSIVE) == Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                          continue;
                  } else if (spanStartPos == end) {
                      if ((spanFlags & Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) == Spanned.SPAN_EXCLUSIVE_EXCLUSIVE ||
                              (spanFlags & Spanned.SPAN_EXCLUSIVE_INCLUSIVE) == Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
                          continue;
                  } else if (spanEndPos < start || spanStartPos > end) {
                      continue;
                  }

                  return true;
              }
              return false;
          }
          // One flag per character of the range, and counter counts distinct covered characters,
          // so overlapping spans are not counted twice. Example: range 2..6 with spans 0..3 and
          // 3..6 marks one character, then three more, and returns true at four.
          boolean[] textIsSpanned = new boolean[end - start];

          for (Object styleSpanHandler : spanHandlers) {

              if (ignoreSecurityAppliedSpans)
                  if ((input.getSpanFlags(styleSpanHandler) & 0x100) == 256)
                      continue;

              int spanStartPos = input.getSpanStart(styleSpanHandler);
              int spanEndPos = input.getSpanEnd(styleSpanHandler);

              // Spans that only touch an edge pass this test but mark nothing, because their
              // clipped segment is empty.
              if (spanEndPos < start || spanStartPos > end)
                  continue;

              int segplote = Math.max(start, spanStartPos);
              int segspeto = Math.min(end, spanEndPos);
              for (int m = segplote - start; m < segspeto - start; m++) {
                  if (!textIsSpanned[m]) {
                      counter++;
                      if (counter == textIsSpanned.length)
                          return true;
                      textIsSpanned[m] = true;
                  }
              }
          }
          return false;
      }

      public static EvernoteHighlightSpan createHighlightSpan()
  {
    return new EvernoteHighlightSpan(HighlightSpanStrategy.DEFAULT_HIGHLIGHT_COLOR);
  }

    public static EvernoteHighlightSpan createHighlightSpanWithColor(int color)
    {
        return new EvernoteHighlightSpan(color);
    }


    /**
     * Requires an Editable. It removes every StyleSpan of any style and every UnderlineSpan that
     * starts at or after pos, deletes from pos to the end, and returns the edited text. Spans
     * starting before pos are kept. On any exception, including a non-Editable argument, it logs
     * and returns the argument.
     */
    public static Spannable deleteTextFrom(Spannable reader, int pos)
  {
      try {
          Editable input = (Editable) reader;

          int endPosition = input.length();
          StyleSpan[] boldSpans = input.getSpans(pos, endPosition, StyleSpan.class);
          if ((boldSpans != null) && (boldSpans.length > 0))
          {
              for (StyleSpan boldSpan : boldSpans) {
                  int spanStartPos = input.getSpanStart(boldSpan);
                  if (spanStartPos >= pos) {
                      input.removeSpan(boldSpan);
                  }
              }
          }
          UnderlineSpan[] underlineSpans = input.getSpans(pos, endPosition, UnderlineSpan.class);
          if ((underlineSpans != null) && (underlineSpans.length > 0))
          {
              for (UnderlineSpan underlineSpan : underlineSpans) {
                  int spanStartPos = input.getSpanStart(underlineSpan);
                  if (spanStartPos >= pos)
                      input.removeSpan(underlineSpan);
              }
          }
          return input.delete(pos, input.length());
      } catch (Exception t) {
          LOG.debug(TextHelpers.newBuilderWith("deleteTextFromSpan()").append(t.toString()).toString(), t);
      }
      return reader;
  }


  /**
   * Returns the index of the last newline at or before position, not the index of the line start
   * after it, or -1 when there is none. Example: for the text a, b, newline, c, d and position 4,
   * the result is 2.
   */
  public static int findLineStart(Spannable line, int position)
  {
    return line.toString().lastIndexOf('\n', position);
  }

    /**
     * Keeps only spans whose style is exactly BOLD, so BOLD_ITALIC spans are left out.
     */
    public static StyleSpan[] getBoldSpans(Spannable spannable, int start, int end) {
        StyleSpan[] spans = spannable.getSpans(start, end, StyleSpan.class);
        ArrayList boldSpans = new ArrayList();
        for (StyleSpan span : spans) {
            boolean isBold = span.getStyle() == Typeface.BOLD;
            if (isBold) {
                boldSpans.add(span);
            }
        }
        return (StyleSpan[])boldSpans.toArray(new StyleSpan[boldSpans.size()]);
    }

  /**
   * Same filter as getBoldSpans, for style exactly ITALIC, with a null guard on the lookup.
   */
  public static StyleSpan[] getItalicSpans(Spannable spannable, int start, int end)
  {
      StyleSpan[] spans = spannable.getSpans(start, end, StyleSpan.class);
      ArrayList italicSpans = new ArrayList();

      if (spans != null) {
          int size = spans.length;
          for(int j = 0; j < size; j++) {
              StyleSpan span = spans[j];
              int style = span.getStyle();
              if(style == Typeface.ITALIC) {
                  italicSpans.add(span);
              }
          }
      }
      return (StyleSpan[])italicSpans.toArray(new StyleSpan[italicSpans.size()]);
  }

    /**
     * True when the lookup returns at least one EvernoteReadOnlySpan for the range.
     */
    public static boolean hasReadOnlySpan(Spannable spannable, int start, int end) {
        EvernoteReadOnlySpan[] readOnlySpans = spannable.getSpans(start, end, EvernoteReadOnlySpan.class);
        return (readOnlySpans != null) && (readOnlySpans.length > 0);
    }

  /**
   * Splits bold spans that overlap the range and keeps the parts outside it; the tail restarts at
   * end.
   */
  public static void removeBoldSpans(Spannable spannable, int start, int end)
  {
    // Example: a bold span 0..10 with range 3..6 leaves new bold spans 0..3 and 6..10. A span
    // lying inside the range is removed and nothing is recreated.
    StyleSpan[] spans = spannable.getSpans(start, end, StyleSpan.class);
    if ((spans != null) && (spans.length > 0))
    {
      for (StyleSpan span : spans) {
        if (span.getStyle() == Typeface.BOLD) {
          int spanEnd = spannable.getSpanEnd(span);
          int spanStart = spannable.getSpanStart(span);

          spannable.removeSpan(span);
          // Recreated pieces get fixed flags, whatever the original had: the head is
          // inclusive-exclusive and the tail inclusive-inclusive.
          if (spanStart < start) {
              setSpanIfValid(spannable, new StyleSpan(Typeface.BOLD), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
          }
          if (spanEnd > end) {
              setSpanIfValid(spannable, new StyleSpan(Typeface.BOLD), end, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
          }

        }
      }
    }
  }


    /**
     * Removes every background-color span in the range; kept parts are recreated with the original
     * highlight color.
     */
    public static void removeHighlightSpans(Spannable spannable, int start, int end)
    {
        // Unlike the bold and italic removers, there is no style filter: any BackgroundColorSpan
        // is split, and its pieces are rebuilt as EvernoteHighlightSpan with the same color.
        BackgroundColorSpan[] spans = spannable.getSpans(start, end, BackgroundColorSpan.class);
        if ((spans != null) && (spans.length > 0))
        {
            for (BackgroundColorSpan span : spans)
            {
                int spanEnd = spannable.getSpanEnd(span);
                int spanStart = spannable.getSpanStart(span);

                spannable.removeSpan(span);
                if (spanStart < start)
                    SpanUtils.setSpanIfValid(spannable, SpanUtils.createHighlightSpanWithColor(span.getBackgroundColor()), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (spanEnd > end)
                    SpanUtils.setSpanIfValid(spannable, SpanUtils.createHighlightSpanWithColor(span.getBackgroundColor()), end, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * Same split as removeBoldSpans, applied only to spans whose style is exactly ITALIC.
     */
    public static void removeItalicSpans(Spannable spannable, int start, int end)
    {
        StyleSpan[] spans = spannable.getSpans(start, end, StyleSpan.class);
        if ((spans != null) && (spans.length > 0))
        {
            for (StyleSpan span : spans) {
                if (span.getStyle() == Typeface.ITALIC) {
                    int spanEnd = spannable.getSpanEnd(span);
                    int spanStart = spannable.getSpanStart(span);

                    spannable.removeSpan(span);
                    if (spanStart < start)
                        setSpanIfValid(spannable, new StyleSpan(Typeface.ITALIC), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    if (spanEnd > end)
                        setSpanIfValid(spannable, new StyleSpan(Typeface.ITALIC), end, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
            }
        }
    }

    /**
     * Splits every UnderlineSpan found for the range in the same way, with no subtype check.
     */
    public static void removeUnderlineSpans(Spannable spannable, int start, int end)
    {
        UnderlineSpan[] spans = spannable.getSpans(start, end, UnderlineSpan.class);
        if ((spans != null) && (spans.length > 0))
        {
            for (UnderlineSpan span : spans) {
                int spanEnd = spannable.getSpanEnd(span);
                int spanStart = spannable.getSpanStart(span);

                spannable.removeSpan(span);
                if (spanStart < start)
                    setSpanIfValid(spannable, new UnderlineSpan(), spanStart, start, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                if (spanEnd > end)
                    setSpanIfValid(spannable, new UnderlineSpan(), end, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }
    }

    /**
     * Drops exactly one trailing newline; null or empty input comes back unchanged. Example: the
     * letter a followed by two newlines keeps one newline.
     */
    public static CharSequence stripTrailingNewline(CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        int pos = input.length() - 1;
        int newline = Character.valueOf('\n').charValue();
        int charAt = input.charAt(pos);
        boolean stripNewline = charAt == newline;
        if (stripNewline) {
            return input.subSequence(0, pos);
        }
        return input;
    }

    /**
     * Skips a piece whose start is after its end. A zero-length span is still set, and the bounds
     * are not checked against the text length.
     */
    protected static void setSpanIfValid(Spannable editable, Object span, int start, int end, int flags) {
        if (start > end) {
            return;
        }
        editable.setSpan(span, start, end, flags);
    }
}
