package com.evernote.client.recognition;

import android.util.Xml;

import com.evernote.search2.Highlight;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Reads a resource's recognition index (a recoIndex document: item elements with x, y, w and h
 * attributes, each holding t elements with a candidate word and its weight w).
 */
public final class KeywordHighlighter {

    private KeywordHighlighter() {
    }

    /** Every candidate word of the index, separated by spaces, for the offline search index. */
    public static StringBuilder extractKeywords(Reader reader) throws Exception {
        StringBuilder words = new StringBuilder();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "t".equals(parser.getName())) {
                String word = parser.nextText();
                if (word != null && word.trim().length() > 0) {
                    if (words.length() > 0) {
                        words.append(' ');
                    }
                    words.append(word.trim());
                }
            }
        }
        return words;
    }

    /**
     * The rectangles of the items that hold a candidate word starting with one of the keywords
     * (ignoring case) with a weight of at least minWeight; each rectangle once, in index order.
     */
    public static Collection<Highlight> findHighlights(byte[] recoIndex, String[] keywords, int minWeight)
            throws Exception {
        Collection<Highlight> result = new LinkedHashSet<>();
        if (recoIndex == null || keywords == null || keywords.length == 0) {
            return result;
        }
        List<String> wanted = new ArrayList<>();
        for (String keyword : keywords) {
            if (keyword != null && keyword.trim().length() > 0) {
                wanted.add(keyword.trim().toLowerCase(Locale.ROOT));
            }
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new ByteArrayInputStream(recoIndex), null);
        Highlight item = null;
        boolean matched = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                item = new Highlight(intAttr(parser, "x"), intAttr(parser, "y"), intAttr(parser, "w"), intAttr(parser, "h"));
                matched = false;
            } else if (event == XmlPullParser.START_TAG && "t".equals(parser.getName()) && item != null) {
                int weight = intAttr(parser, "w");
                String word = parser.nextText();
                if (!matched && weight >= minWeight && word != null) {
                    String candidate = word.trim().toLowerCase(Locale.ROOT);
                    for (String keyword : wanted) {
                        if (candidate.startsWith(keyword)) {
                            matched = true;
                            break;
                        }
                    }
                }
            } else if (event == XmlPullParser.END_TAG && "item".equals(parser.getName())) {
                if (matched && item != null) {
                    result.add(item);
                }
                item = null;
            }
        }
        return result;
    }

    private static int intAttr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
