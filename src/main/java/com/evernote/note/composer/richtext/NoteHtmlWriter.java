/*
 * Converts an Android Spanned note body into Evernote-style HTML by walking span transitions.
 * appendParagraphs splits the text at paragraph-style boundaries, wraps bullets in list items and
 * aligned paragraphs in styled divs, and hands each section to appendSpanRuns. appendSpanRuns
 * splits further at quote spans, newline runs and character-style boundaries; it opens tags in
 * span order, writes escaped text, and closes the tags last to first. Encrypted and decrypted
 * sections skip list, alignment and quote wrapping and are written as en-crypt elements. Several
 * custom spans carry boolean marks that are set as their tags are written, so each span object is
 * emitted once across all the runs it covers.
 */
package com.evernote.note.composer.richtext;

import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.ParagraphStyle;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;

import java.util.HashMap;

public class NoteHtmlWriter {
    /**
     * Named entity for each of the five characters that all three escape methods replace. Lookups
     * box the char, so the keys are Character values.
     */
    public static final HashMap<Character, String> htmlEscapes = new HashMap<>();

    static {
        htmlEscapes.put('<', "&lt;");
        htmlEscapes.put('>', "&gt;");
        htmlEscapes.put('&', "&amp;");
        htmlEscapes.put('\"', "&quot;");
        htmlEscapes.put('\'', "&apos;");
    }

    /**
     * Turns any attribute value into a string with String.valueOf before entity-escaping it, so
     * numeric fields can be passed in directly.
     */
    private static String escapeAttribute(Object value) {
        return escapeHtmlString(String.valueOf(value));
    }

    /**
     * Forwards its arguments unchanged to appendSizeSpanTags; the en-crypt output goes between its
     * opening and closing calls.
     */
    private static void appendSizeSpanTagsDispatch(StringBuilder out, int spanStart, int spanEnd, Spanned text, boolean opening) {
        if (opening) {
            appendSizeSpanTags(out, spanStart, spanEnd, text, opening);
        } else {
            appendSizeSpanTags(out, spanStart, spanEnd, text, opening);
        }
    }

    /**
     * Writes open or close tags for each EvernoteRelativeSizeSpan overlapping [spanStart, spanEnd)
     * and skips spans whose flag is set. Opening writes the label with fromValues[n] as attribute
     * names and escaped toValues[n] as their values, then sets rtl. Closing writes the end tag and
     * sets locked. These marks stay on the span objects, so a span reached from several runs gets
     * one open tag and one close tag, and a second pass over the same text writes neither for it.
     */
    private static void appendSizeSpanTags(StringBuilder out, int spanStart, int spanEnd, Spanned text, boolean opening) {
        if (opening) {
            EvernoteRelativeSizeSpan[] spans = text.getSpans(spanStart, spanEnd, EvernoteRelativeSizeSpan.class);
            if (spans != null && spans.length > 0) {
                for (EvernoteRelativeSizeSpan prevSpan : spans) {
                    if (!prevSpan.flag && !prevSpan.rtl) {
                        out.append("<").append(prevSpan.label);
                        String[] attrNames = prevSpan.fromValues;
                        // With no attribute names the tag holds only the label.
                        if (attrNames != null) {
                            int count = attrNames.length;
                            for (int n = 0; n < count; n++) {
                                // toValues must have at least as many entries as fromValues,
                                // because the same index reads both arrays.
                                out.append(" ").append(prevSpan.fromValues[n]).append("=\"").append(escapeAttribute(prevSpan.toValues[n])).append("\"");
                            }
                        }
                        out.append(">");
                        prevSpan.rtl = true;
                    }
                }
                return;
            }
            return;
        }
        EvernoteRelativeSizeSpan[] spans = text.getSpans(spanStart, spanEnd, EvernoteRelativeSizeSpan.class);
        if (spans != null && spans.length > 0) {
            for (EvernoteRelativeSizeSpan span : spans) {
                if (!span.flag && !span.locked) {
                    out.append("</").append(span.label).append(">");
                    span.locked = true;
                }
            }
        }
    }

    /**
     * Appends [start, end) as HTML, reading from text when it is non-null and from chars
     * otherwise. The five entity characters become named entities and printable ASCII is copied as
     * is. Anything else becomes a decimal character reference, so é (233) becomes &#233;. Output
     * is collected in a local buffer and added to out in a single append at the end.
     */
    public static void appendEscapedText(StringBuilder out, Spanned text, int start, int end, char[] chars) {
        StringBuffer sb = new StringBuffer();
        int i = start;
        while (i < end) {
            char c = text != null ? text.charAt(i) : chars[i];
            String escape = htmlEscapes.get(Character.valueOf(c));
            if (escape != null) {
                sb.append(escape);
            } else if (c <= '~' && c >= ' ') {
                if (c == ' ') {
                    // runs of spaces keep all but the last as non-breaking spaces
                    if (text != null) {
                        // With three spaces, the first two become &#160; and the loop leaves i on
                        // the last one, giving "&#160;&#160; ". HTML whitespace collapsing
                        // therefore cannot shrink the run, and the text can still wrap at its end.
                        while (i + 1 < end && text.charAt(i + 1) == ' ') {
                            sb.append("&#160;");
                            i++;
                        }
                    } else {
                        while (i + 1 < end && chars[i + 1] == ' ') {
                            sb.append("&#160;");
                            i++;
                        }
                    }
                    sb.append(c);
                } else {
                    sb.append(c);
                }
            } else if (Character.isHighSurrogate(c)) {
                // A high surrogate is written only together with a following low surrogate, as a
                // single code point: U+1F600 becomes &#128512;, and i moves past both chars. A
                // high surrogate at the end of the range, or before a char that is not a low
                // surrogate, produces no output.
                if (i + 1 < end) {
                    char lowSurrogate = text != null ? text.charAt(i + 1) : chars[i + 1];
                    if (Character.isLowSurrogate(lowSurrogate)) {
                        int codePoint = Character.toCodePoint(c, lowSurrogate);
                        sb.append("&#").append(codePoint).append(";");
                        i++;
                    }
                }
            } else if (!Character.isLowSurrogate(c) && c != 65535 && c != 65534 && c != '\t' && c != '\n' && c != '\r') {
                sb.append("&#").append((int) c).append(";");
            }
            i++;
        }
        out.append(sb);
    }

    /**
     * Replaces only the five entity characters and copies every other char unchanged, including
     * non-ASCII chars and surrogates, unlike appendEscapedText.
     */
    public static String escapeHtml(CharSequence input) {
        StringBuilder out = new StringBuilder();
        int len = input.length();
        int i = 0;
        while (i < len) {
            char c = input.charAt(i);
            String escape = htmlEscapes.get(Character.valueOf(c));
            if (escape != null) {
                out.append(escape);
            } else {
                out.append(c);
            }
            i++;
        }
        return out.toString();
    }

    /**
     * True when any EvernoteRelativeSizeSpan overlaps the given span's range. Both the opening and
     * closing paths use this to leave out bold and italic tags for a StyleSpan that lies under
     * such a size span.
     */
    private static boolean hasSizeSpanAt(Object span, Spanned text) {
        EvernoteRelativeSizeSpan[] sizespans = text.getSpans(text.getSpanStart(span), text.getSpanEnd(span), EvernoteRelativeSizeSpan.class);
        return sizespans != null && sizespans.length > 0;
    }

    /** The url as a link target: "" for none, and "http://" put before a url that names no scheme. */
    public static String getHref(String url) {
        if (url == null || url.trim().isEmpty()) {
            return "";
        }
        // The url is trimmed before the scheme check, so leading and trailing whitespace is
        // removed in either result.
        String href = url.trim();
        return href.contains("://") ? href : "http://" + href;
    }

    /**
     * Same mapping as escapeHtml, applied over a String's chars; used for attribute values and
     * font names.
     */
    public static String escapeHtmlString(String value) {
        StringBuilder output = new StringBuilder();
        for (char character : value.toCharArray()) {
            if (htmlEscapes.containsKey(character)) {
                output.append(htmlEscapes.get(Character.valueOf(character)));
            } else {
                output.append(character);
            }
        }
        return output.toString();
    }

    /**
     * Appends the HTML for text to out and returns that same builder. Only Errors are caught,
     * logged and rethrown; exceptions pass straight through. Span marks are set while writing, so
     * this call changes the text's custom spans.
     */
    public static StringBuilder toHtml(Spannable text, StringBuilder out) {
        try {
            appendParagraphs(out, text);
        } catch (Error e) {
            TaggedLogger.forClass(NoteHtmlWriter.class).error("toHtml()::error=", e);
            throw e;
        }
        return out;
    }

    /**
     * Writes [start, end) as nested runs: sections between QuoteSpan transitions, lines within
     * each section split at newline runs, and runs within each line split at CharacterStyle
     * transitions. Each run gets open tags in the order getSpans returns its styles, then its
     * escaped text, then close tags in reverse.
     */
    private static void appendSpanRuns(StringBuilder out, Spanned text, int start, int end, boolean forcePre) {
        // Set to false only when the range holds neither encrypted nor decrypted spans. While it
        // stays true, quote spans get no blockquote or div wrapping.
        boolean hasDecryption = true;
        EvernoteEncryptedTextSpan[] estrings = text.getSpans(start, end, EvernoteEncryptedTextSpan.class);
        EvernoteDecryptedTextSpan[] dstrings = text.getSpans(start, end, EvernoteDecryptedTextSpan.class);
        if ((estrings == null || estrings.length <= 0) && (dstrings == null || dstrings.length <= 0)) {
            hasDecryption = false;
        }
        int i = start;
        while (i < end) {
            int nextQuote = text.nextSpanTransition(i, end, QuoteSpan.class);
            QuoteSpan[] quotes = text.getSpans(i, nextQuote, QuoteSpan.class);
            if (!hasDecryption) {
                for (QuoteSpan quote : quotes) {
                    // A QuoteSpan is wrapped only when an EvernoteBlockQuoteSpan overlaps its
                    // range. The first such span's value is inserted raw as the tag's attribute
                    // text.
                    EvernoteBlockQuoteSpan[] bquotes = text.getSpans(text.getSpanStart(quote), text.getSpanEnd(quote), EvernoteBlockQuoteSpan.class);
                    if (bquotes != null && bquotes.length > 0) {
                        if (bquotes[0].value == null) {
                            out.append("<blockquote>");
                        } else {
                            out.append("<blockquote ").append(bquotes[0].value).append(">");
                        }
                        out.append("<div>");
                    }
                }
            }
            int j = i;
            while (j < nextQuote) {
                // End of the current line inside the quote section, or the section end when no
                // newline is left.
                int next = TextUtils.indexOf(text, '\n', j, nextQuote);
                if (next < 0) {
                    next = nextQuote;
                }
                int nl = 0;
                // Counts consecutive newlines so they can be turned into tags after the line.
                // next2 marks where the line's text stops, before those newlines.
                while (next < nextQuote && text.charAt(next) == '\n') {
                    next++;
                    nl++;
                }
                int j2 = j;
                int next2 = next - nl;
                while (j2 < next2) {
                    // Each run [j2, next3) has a fixed set of CharacterStyle spans, so a single
                    // sequence of open tags, text and close tags covers it.
                    int next3 = text.nextSpanTransition(j2, next2, CharacterStyle.class);
                    CharacterStyle[] style = text.getSpans(j2, next3, CharacterStyle.class);
                    boolean skipText = false;
                    int style_ix = 0;
                    // Tries each style of the run in turn. A run with no CharacterStyle spans
                    // leaves at once with skipText false and is written as plain escaped text.
                    while (true) {
                        if (style_ix >= style.length) {
                            break;
                        }
                        // Encryption is checked before every style, so a run overlapping an
                        // encrypted span ends here whatever styles it carries.
                        EvernoteEncryptedTextSpan[] encspans = text.getSpans(j2, next3, EvernoteEncryptedTextSpan.class);
                        if (encspans != null && encspans.length > 0) {
                            // flag marks an encrypted span that has already been written, so only
                            // the first run it covers emits the element. The hint field fills the
                            // cipher attribute and cipherText fills length. tag becomes the
                            // escaped hint attribute, and text is appended unescaped as the body.
                            if (!encspans[0].flag) {
                                int spanStart = text.getSpanStart(encspans[0]);
                                int spanEnd = text.getSpanEnd(encspans[0]);
                                // Size tags for EvernoteRelativeSizeSpans over the whole encrypted
                                // range are opened before the element and closed right after it.
                                appendSizeSpanTagsDispatch(out, spanStart, spanEnd, text, true);
                                out.append("<en-crypt cipher=\"").append(encspans[0].hint).append("\" length=\"").append(encspans[0].cipherText).append("\"");
                                if (encspans[0].tag != null) {
                                    out.append(" hint=\"").append(escapeAttribute(encspans[0].tag)).append("\"");
                                }
                                out.append(">").append(encspans[0].text).append("</en-crypt>");
                                encspans[0].flag = true;
                                appendSizeSpanTagsDispatch(out, spanStart, spanEnd, text, false);
                            }
                        } else {
                            // Decrypted spans are written in the same en-crypt form, from the same
                            // fields, and are marked the same way.
                            EvernoteDecryptedTextSpan[] dspans = text.getSpans(j2, next3, EvernoteDecryptedTextSpan.class);
                            if (dspans != null && dspans.length > 0) {
                                if (!dspans[0].flag) {
                                    int spanStart = text.getSpanStart(dspans[0]);
                                    int spanEnd = text.getSpanEnd(dspans[0]);
                                    appendSizeSpanTagsDispatch(out, spanStart, spanEnd, text, true);
                                    out.append("<en-crypt cipher=\"").append(dspans[0].hint).append("\" length=\"").append(dspans[0].cipherText).append("\"");
                                    if (dspans[0].tag != null) {
                                        out.append(" hint=\"").append(escapeAttribute(dspans[0].tag)).append("\"");
                                    }
                                    out.append(">").append(dspans[0].text).append("</en-crypt>");
                                    dspans[0].flag = true;
                                    appendSizeSpanTagsDispatch(out, spanStart, spanEnd, text, false);
                                }
                            } else if (!(style[style_ix] instanceof EvernoteReadOnlySpan)) {
                                if (style[style_ix] instanceof StyleSpan) {
                                    if (!hasSizeSpanAt(style[style_ix], text)) {
                                        // The style bits follow android.graphics.Typeface: 1 is
                                        // bold and 2 is italic, so BOLD_ITALIC (3) writes a bold
                                        // tag and then an italic tag.
                                        int s = ((StyleSpan) style[style_ix]).getStyle();
                                        if ((s & 1) != 0) {
                                            out.append("<b>");
                                        }
                                        if ((s & 2) != 0) {
                                            out.append("<i>");
                                        }
                                    }
                                } else if ((style[style_ix] instanceof HtmlToSpannedConverter.UnsupportedSpan) && !((HtmlToSpannedConverter.UnsupportedSpan) style[style_ix]).skipped) {
                                    // An UnsupportedSpan marked skipped writes nothing, either
                                    // here or on close. Any other one becomes a span whose style
                                    // holds its CSS property and its entity-escaped value.
                                    HtmlToSpannedConverter.UnsupportedSpan us = (HtmlToSpannedConverter.UnsupportedSpan) style[style_ix];
                                    out.append("<span style=\"").append(us.property).append(":");
                                    appendEscapedText(out, new SpannableString(us.value), 0, us.value.length(), null);
                                    out.append(";\">");
                                } else if (style[style_ix] instanceof RelativeSizeSpan) {
                                    // Relative sizes are written only through their
                                    // EvernoteRelativeSizeSpan companions, so a RelativeSizeSpan
                                    // with none overlapping it writes no tag.
                                    appendSizeSpanTags(out, text.getSpanStart(style[style_ix]), text.getSpanEnd(style[style_ix]), text, true);
                                } else if (style[style_ix] instanceof AbsoluteSizeSpan) {
                                    // Opens any relative-size tags over the same range first. Then
                                    // it writes a font-size span that uses the
                                    // EvernoteAbsoluteSizeSpan value as given, or else the
                                    // platform size with a pt suffix: size 14 gives
                                    // font-size:14pt;.
                                    int spanStart = text.getSpanStart(style[style_ix]);
                                    int spanEnd = text.getSpanEnd(style[style_ix]);
                                    appendSizeSpanTags(out, spanStart, spanEnd, text, true);
                                    EvernoteAbsoluteSizeSpan[] absspans = text.getSpans(spanStart, spanEnd, EvernoteAbsoluteSizeSpan.class);
                                    out.append("<span style=\"font-size:");
                                    if (absspans != null && absspans.length > 0) {
                                        out.append(absspans[0].value).append(";\">");
                                    } else {
                                        out.append(((AbsoluteSizeSpan) style[style_ix]).getSize()).append("pt;\">");
                                    }
                                } else if (style[style_ix] instanceof TypefaceSpan) {
                                    // The family monospace maps to tt; any other family becomes an
                                    // escaped font face. The close loop makes the same choice, so
                                    // the tags match.
                                    String font = ((TypefaceSpan) style[style_ix]).getFamily();
                                    if (font.equals("monospace")) {
                                        out.append("<tt>");
                                    } else {
                                        TextHelpers.appendThreeStrings(out, "<font face=\"", escapeHtmlString(font), "\">");
                                    }
                                } else if (style[style_ix] instanceof SuperscriptSpan) {
                                    out.append("<sup>");
                                } else if (style[style_ix] instanceof SubscriptSpan) {
                                    out.append("<sub>");
                                } else if (style[style_ix] instanceof UnderlineSpan) {
                                    out.append("<u>");
                                } else if (style[style_ix] instanceof StrikethroughSpan) {
                                    out.append("<strike>");
                                } else if (style[style_ix] instanceof URLSpan) {
                                    out.append("<a href=\"");
                                    String url = ((URLSpan) style[style_ix]).getURL();
                                    appendEscapedText(out, new SpannableString(url), 0, url.length(), null);
                                    out.append("\"");
                                    // Only a ForegroundColorSpan at the very next index is merged.
                                    // style_ix is moved past it so it is not written again as a
                                    // font tag.
                                    if (style_ix + 1 >= style.length || !(style[style_ix + 1] instanceof ForegroundColorSpan)) {
                                        out.append(">");
                                    } else {
                                        // a link's colour is written on the anchor itself
                                        style_ix++;
                                        out.append(" style=\"color:#");
                                        // Adding 0x1000000 to an opaque ARGB color carries the
                                        // 0xFF alpha out of the int and leaves the RGB value.
                                        // Opaque blue, -16776961, becomes 255, hex ff, which is
                                        // padded below to 0000ff.
                                        String color = Integer.toHexString(((ForegroundColorSpan) style[style_ix]).getForegroundColor() + 16777216);
                                        while (color.length() < 6) {
                                            color = TextHelpers.concatTwo("0", color);
                                        }
                                        TextHelpers.appendThreeStrings(out, color, "\"", ">");
                                    }
                                } else if (style[style_ix] instanceof ImageSpan) {
                                    // Moving j2 to the run end makes the later text write cover an
                                    // empty range, so the image's placeholder char is not written.
                                    out.append("<img src=\"").append(escapeAttribute(((ImageSpan) style[style_ix]).getSource())).append("\">");
                                    j2 = next3;
                                } else if (style[style_ix] instanceof ForegroundColorSpan) {
                                    out.append("<font color =\"#");
                                    // Same opaque-color conversion as for links, written here as a
                                    // font color tag.
                                    String color2 = Integer.toHexString(((ForegroundColorSpan) style[style_ix]).getForegroundColor() + 16777216);
                                    while (color2.length() < 6) {
                                        color2 = TextHelpers.concatTwo("0", color2);
                                    }
                                    out.append(color2).append("\">");
                                } else if (style[style_ix] instanceof BackgroundColorSpan) {
                                    BackgroundColorSpan bc = (BackgroundColorSpan) style[style_ix];
                                    out.append("<span style=\"background-color:#");
                                    String color3 = Integer.toHexString(bc.getBackgroundColor() + 16777216);
                                    while (color3.length() < 6) {
                                        color3 = TextHelpers.concatTwo("0", color3);
                                    }
                                    out.append(color3).append(";");
                                    // A highlight marker is added for an EvernoteHighlightSpan, or
                                    // for a plain background span whose color equals the default
                                    // highlight color.
                                    if ((style[style_ix] instanceof EvernoteHighlightSpan) || bc.getBackgroundColor() == HighlightSpanStrategy.DEFAULT_HIGHLIGHT_COLOR) {
                                        out.append("-evernote-highlight:true;");
                                    }
                                    out.append("\">");
                                }
                                // Moves on to the next style. Only the encryption, decryption and
                                // read-only cases leave the loop with skipText set.
                                style_ix++;
                                continue;
                            }
                        }
                        // encrypted, decrypted and read-only runs are not written as plain text
                        skipText = true;
                        break;
                    }
                    // A skipped run gets neither its text nor its closing tags.
                    if (!skipText) {
                        appendEscapedText(out, text, j2, next3, null);
                    }
                    // Closes tags from the last style back to the first, the reverse of the
                    // opening order.
                    for (int i2 = style.length - 1; i2 >= 0 && !skipText; i2--) {
                        // This check sits outside the chain below, so it runs for every style in
                        // the array.
                        if ((style[i2] instanceof HtmlToSpannedConverter.UnsupportedSpan) && !((HtmlToSpannedConverter.UnsupportedSpan) style[i2]).skipped) {
                            out.append("</span>");
                        }
                        if (style[i2] instanceof RelativeSizeSpan) {
                            // Closes the EvernoteRelativeSizeSpans over this span's range the
                            // first time it is reached; the locked mark keeps later runs from
                            // closing them again.
                            appendSizeSpanTags(out, text.getSpanStart(style[i2]), text.getSpanEnd(style[i2]), text, false);
                        } else if (style[i2] instanceof AbsoluteSizeSpan) {
                            out.append("</span>");
                            appendSizeSpanTags(out, text.getSpanStart(style[i2]), text.getSpanEnd(style[i2]), text, false);
                        } else if (style[i2] instanceof ForegroundColorSpan) {
                            // No closing font tag when the style just before is a URLSpan, because
                            // the opening side merged that color into the anchor.
                            if (i2 - 1 < 0 || !(style[i2 - 1] instanceof URLSpan)) {
                                out.append("</font>");
                            }
                        } else if (style[i2] instanceof BackgroundColorSpan) {
                            out.append("</span>");
                        } else if (style[i2] instanceof URLSpan) {
                            out.append("</a>");
                        } else if (style[i2] instanceof StrikethroughSpan) {
                            out.append("</strike>");
                        } else if (style[i2] instanceof UnderlineSpan) {
                            out.append("</u>");
                        } else if (style[i2] instanceof SubscriptSpan) {
                            out.append("</sub>");
                        } else if (style[i2] instanceof SuperscriptSpan) {
                            out.append("</sup>");
                        } else if (style[i2] instanceof TypefaceSpan) {
                            String font = ((TypefaceSpan) style[i2]).getFamily();
                            if (font.equals("monospace")) {
                                out.append("</tt>");
                            } else {
                                out.append("</font>");
                            }
                        } else if ((style[i2] instanceof StyleSpan) && !hasSizeSpanAt(style[i2], text)) {
                            int s = ((StyleSpan) style[i2]).getStyle();
                            if ((s & 1) != 0) {
                                out.append("</b>");
                            }
                            if ((s & 2) != 0) {
                                out.append("</i>");
                            }
                        }
                    }
                    j2 = next3;
                }
                // One newline becomes a br tag. A run of n newlines becomes n-1 divs that each
                // hold a br: two newlines give one such div. Zero newlines, at the section end,
                // add nothing.
                if (nl == 1) {
                    out.append("<br/>");
                } else {
                    for (int i3 = 1; i3 < nl; i3++) {
                        out.append("<div><br/></div>");
                    }
                }
                j = next;
            }
            if (!hasDecryption) {
                for (QuoteSpan quote : quotes) {
                    // Closing tags are written only in the same no-encryption case that opened
                    // them.
                    out.append("</div>\n");
                    EvernoteBlockQuoteSpan[] bquotes = text.getSpans(text.getSpanStart(quote), text.getSpanEnd(quote), EvernoteBlockQuoteSpan.class);
                    if (bquotes != null && bquotes.length > 0) {
                        out.append("</blockquote>\n");
                    }
                }
            }
            i = nextQuote;
        }
    }

    /**
     * Splits the text at ParagraphStyle transitions and wraps each section: bullet sections as
     * list items, aligned sections in a styled div, and the rest bare. inList is true after a list
     * item ends while its ul is still open. A later non-bullet section, an aligned div, or the end
     * of the text closes the list.
     */
    private static void appendParagraphs(StringBuilder out, Spanned text) {
        int len = text.length();
        boolean inList = false;
        int start = 0;
        boolean prevIsNewLine = false;
        while (start < text.length()) {
            int next = text.nextSpanTransition(start, len, ParagraphStyle.class);
            ParagraphStyle[] style = text.getSpans(start, next, ParagraphStyle.class);
            EvernoteEncryptedTextSpan[] encspans = text.getSpans(start, next, EvernoteEncryptedTextSpan.class);
            EvernoteDecryptedTextSpan[] dspans = text.getSpans(start, next, EvernoteDecryptedTextSpan.class);
            boolean hasEncryption = false;
            // A section touching any encrypted or decrypted span gets no list, div or alignment
            // handling and leaves inList unchanged.
            if ((encspans != null && encspans.length > 0) || (dspans != null && dspans.length > 0)) {
                hasEncryption = true;
            }
            if (hasEncryption) {
                appendSpanRuns(out, text, start, next, false);
            } else {
                boolean addedElement;
                boolean isBullet;
                String pspecs = "";
                // Only style[0] is tested for BulletSpan.
                if (style != null && style.length > 0 && (style[0] instanceof BulletSpan)) {
                    // A bullet resets prevIsNewLine, so the single-newline skip can apply again
                    // after this item.
                    prevIsNewLine = false;
                    isBullet = true;
                    addedElement = false;
                } else {
                    // a single bare newline right after a list item is dropped once
                    if ((style == null || style.length == 0) && next == start + 1 && text.charAt(start) == '\n'
                            && inList && !prevIsNewLine) {
                        // prevIsNewLine stops a second bare newline in a row from being dropped;
                        // that one falls through as a plain section and closes the list.
                        prevIsNewLine = true;
                        start = next;
                        continue;
                    }
                    if (style != null) {
                        addedElement = false;
                        for (ParagraphStyle paragraphStyle : style) {
                            if (paragraphStyle instanceof AlignmentSpan) {
                                // An EvernoteAlignmentSpan value is written once per span: enabled
                                // is set after the first section. Later sections under it still
                                // get a div, with pspecs left as it was, which is empty unless
                                // another alignment in the array set it.
                                EvernoteAlignmentSpan[] alignspans = text.getSpans(text.getSpanStart(paragraphStyle), text.getSpanEnd(paragraphStyle), EvernoteAlignmentSpan.class);
                                if (alignspans != null && alignspans.length > 0) {
                                    if (!alignspans[0].enabled) {
                                        pspecs = TextHelpers.appendTwoStrings(TextHelpers.newBuilderWith("style=\""), alignspans[0].value, "\"");
                                        alignspans[0].enabled = true;
                                    }
                                } else {
                                    // Platform alignment maps CENTER to center, OPPOSITE to right
                                    // and any other value to left.
                                    Layout.Alignment align = ((AlignmentSpan) paragraphStyle).getAlignment();
                                    if (align == Layout.Alignment.ALIGN_CENTER) {
                                        pspecs = "style=\"text-align:center;\"";
                                    } else if (align == Layout.Alignment.ALIGN_OPPOSITE) {
                                        pspecs = "style=\"text-align:right;\"";
                                    } else {
                                        pspecs = "style=\"text-align:left;\"";
                                    }
                                }
                                addedElement = true;
                            }
                        }
                        isBullet = false;
                    } else {
                        isBullet = false;
                        addedElement = false;
                    }
                }
                if (addedElement) {
                    // An aligned section ends any open list before its div.
                    if (inList) {
                        out.append("</ul>");
                        inList = false;
                    }
                    TextHelpers.appendThreeStrings(out, "<div ", pspecs, ">");
                } else if (isBullet) {
                    // inList true means the previous section was a list item, so only li is added
                    // and the ul stays open. inList is cleared while the item is written and set
                    // again after its closing tag.
                    if (!inList) {
                        out.append("<ul><li>");
                    } else {
                        out.append("<li>");
                        inList = false;
                    }
                } else if (inList) {
                    out.append("</ul>");
                    inList = false;
                }
                appendSpanRuns(out, text, start, next, addedElement);
                if (isBullet) {
                    out.append("</li>");
                    inList = true;
                }
                if (addedElement) {
                    out.append("</div>");
                }
            }
            start = next;
        }
        // Closes a list whose last item ended the text.
        if (inList) {
            out.append("</ul>");
        }
    }
}
