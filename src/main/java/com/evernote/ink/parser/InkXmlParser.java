/*
 * Walks the XML with a pull parser. It keeps the root's attributes as strings and turns each
 * stroke element's text into packed int points, which go with that element's attributes into a new
 * StrokeSet. Only the points are converted or checked; any attribute that is absent stays null.
 * parse must run before the getters, which otherwise return null. Each call builds a new stroke
 * set and overwrites the root fields.
 */
package com.evernote.ink.parser;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an ink message body: a root element whose attributes give the page width, the grid
 * spacing (offsetX, offsetY) and the colours, holding one "stroke" element a stroke. A stroke's
 * attributes are tool, width, color, alpha and shape; its text is its points, "x,y" pairs
 * separated by blanks or semicolons.
 */
public class InkXmlParser {
    private String width;
    private String offsetX;
    private String offsetY;
    private String backgroundColor;
    private String gridColor;
    private StrokeSet strokes;

    public void parse(String body) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(body));
        strokes = new StrokeSet();
        // Only the first start tag is read as the root; any later element not named stroke is
        // ignored.
        boolean root = true;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            if (root) {
                root = false;
                width = parser.getAttributeValue(null, "width");
                offsetX = parser.getAttributeValue(null, "offsetX");
                offsetY = parser.getAttributeValue(null, "offsetY");
                backgroundColor = parser.getAttributeValue(null, "backgroundColor");
                gridColor = parser.getAttributeValue(null, "gridColor");
            } else if ("stroke".equals(parser.getName())) {
                String tool = parser.getAttributeValue(null, "tool");
                String strokeWidth = parser.getAttributeValue(null, "width");
                String color = parser.getAttributeValue(null, "color");
                String alpha = parser.getAttributeValue(null, "alpha");
                String shape = parser.getAttributeValue(null, "shape");
                // nextText reads the element's text and leaves the parser on its end tag. A stroke
                // whose points fail to parse is still added, with null points.
                strokes.add(parsePoints(parser.nextText()), tool, strokeWidth, color, alpha, shape);
            }
        }
    }

    /** Returns null when the text holds no point or a malformed one. */
    static int[] parsePoints(String text) {
        List<Integer> packed = new ArrayList<>();
        // Trimming first keeps a leading separator from producing an empty first piece; " 1,2; 3,4
        // " gives "1,2" and "3,4".
        for (String pair : text.trim().split("[\\s;]+")) {
            // Empty or blank text splits into a single empty string, which is skipped here, so the
            // result is null.
            if (pair.isEmpty()) {
                continue;
            }
            int comma = pair.indexOf(',');
            if (comma < 0) {
                // Any one bad pair rejects the whole stroke, not just that pair.
                return null;
            }
            try {
                int x = Integer.parseInt(pair.substring(0, comma).trim());
                int y = Integer.parseInt(pair.substring(comma + 1).trim());
                // x is masked to 16 bits so a negative x cannot set the high half; x=3, y=2 gives
                // (2 << 16) | 3 = 131075, and x=-1, y=0 gives 65535.
                packed.add((y << 16) | (x & 0xFFFF));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // A text with no pairs gives null, not an empty array.
        if (packed.isEmpty()) {
            return null;
        }
        int[] result = new int[packed.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = packed.get(i);
        }
        return result;
    }

    public String getWidth() {
        return width;
    }

    public String getOffsetX() {
        return offsetX;
    }

    public String getOffsetY() {
        return offsetY;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getGridColor() {
        return gridColor;
    }

    public StrokeSet getStrokes() {
        return strokes;
    }
}
