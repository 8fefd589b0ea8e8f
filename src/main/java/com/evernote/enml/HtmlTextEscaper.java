package com.evernote.enml;

import java.io.IOException;
import java.io.StringWriter;

/** Text of the note made ready for the HTML preview. */
final class HtmlTextEscaper {
    private HtmlTextEscaper() {
    }

    /** The text with the characters that HTML gives a meaning escaped. */
    static CharSequence escape(String text) {
        StringWriter out = new StringWriter(text.length() + 16);
        try {
            HtmlMarkupWriter.writeEscaped(out, text);
        } catch (IOException e) {
            // A StringWriter does not fail.
        }
        return new StringBuilder(out.getBuffer());
    }
}
