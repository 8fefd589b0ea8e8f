/*
 * Holds a PullParserProvider and copies the current element's attributes from an XmlPullParser
 * into a map.
 */
package com.evernote.enml;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ParserUtils {

    protected final PullParserProvider parserFactory;

    public ParserUtils() throws IOException {
        parserFactory = new PullParserProvider();
    }


    /**
     * Returns a map containing the attributes and respective values for the current element.
     */
    public static final Map<String, String> attributesOf(XmlPullParser parser) {
        // Presized to the attribute count. A repeated name keeps its last value, and an element
        // with no attributes gives an empty map.
        Map<String, String> ret = new HashMap<String, String>(parser.getAttributeCount());
        for (int i = 0, n = parser.getAttributeCount(); i < n; ++i) {
            ret.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        return ret;
    }

}
