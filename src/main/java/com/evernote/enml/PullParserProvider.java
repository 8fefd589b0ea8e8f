/*
 * Builds one XmlPullParserFactory, set up once, and hands out new parsers from it.
 */
package com.evernote.enml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PullParserProvider {

    private XmlPullParserFactory factory;

    /**
     * Create a new parser wrapper.
     */
    public PullParserProvider() throws IOException {
        try {
            // The factory is non-validating and not namespace-aware, skips DOCTYPE processing and
            // turns on relaxed parsing, so every parser it makes has these settings.
            factory = XmlPullParserFactory.newInstance();
            factory.setValidating(false);
            factory.setNamespaceAware(false);
            factory.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
            factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
        } catch (XmlPullParserException ex) {
            // Setup failures reach callers as IOException, with the parser exception kept as the
            // cause.
            throw new IOException(ex);
        }
    }

    /**
     * Create a new pull parser instance.
     */
    public XmlPullParser newParser() throws XmlPullParserException {
        return factory.newPullParser();
    }

}
