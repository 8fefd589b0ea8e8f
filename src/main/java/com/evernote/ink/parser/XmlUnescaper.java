package com.evernote.ink.parser;

/** Turns the XML entities of an ink message body back into characters. */
public final class XmlUnescaper {
    private XmlUnescaper() {
    }

    public static String unescape(String text) {
        if (text == null || text.indexOf('&') < 0) {
            return text;
        }
        // &amp; goes last, so that "&amp;lt;" becomes "&lt;" and not "<".
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
