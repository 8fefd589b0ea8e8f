/*
 * Wraps a Writer and tracks whether a start tag is still open: the inner writer behind output
 * watches every character on its way to the underlying Writer. startTag, attribute and writeClass
 * build a start tag piece by piece, and endTag finishes the element as that tracking requires. The
 * static writeAttribute and writeEscaped work on any Writer, and what they write to a Writer other
 * than output is not tracked.
 */
package com.evernote.enml;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Writes HTML markup to a Writer. Text written through output is watched, so that endTag() knows
 * whether the element's start tag is still open: an open void element ("img", "input", "br"...)
 * is closed as an empty tag, any other one gets ">" and its end tag.
 */
public class HtmlMarkupWriter extends Writer {
    /**
     * Lower-case names compared as given, so an upper-case IMG is not treated as void.
     */
    private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList(
            "area", "base", "br", "col", "embed", "hr", "img", "input", "link", "meta", "param",
            "source", "track", "wbr"));

    /** The markup goes here; writes to it are tracked. */
    public final Writer output;
    /**
     * True from the character after a '<' that begins a start tag until the next '>'.
     */
    private boolean inStartTag;
    /**
     * Carries a '<' across write calls, so a '<' written alone and a name written next still read
     * as one tag.
     */
    private boolean afterLessThan;

    public HtmlMarkupWriter(Writer out) {
        output = new Writer() {
            @Override
            public void write(char[] buf, int off, int len) throws IOException {
                // Every write passes through here, since Writer's write(int) and write(String) go
                // through write(char[], int, int). After '<', a '/' (end tag) or '!' (comment or
                // declaration) means no start tag, and any other character opens one; writing
                // "<input" sets inStartTag, and a later '>' or "/>" clears it.
                for (int i = off; i < off + len; i++) {
                    char c = buf[i];
                    if (afterLessThan) {
                        inStartTag = c != '/' && c != '!';
                        afterLessThan = false;
                    }
                    if (c == '<') {
                        afterLessThan = true;
                    } else if (c == '>') {
                        inStartTag = false;
                    }
                }
                out.write(buf, off, len);
            }

            @Override
            public void flush() throws IOException {
                out.flush();
            }

            @Override
            public void close() throws IOException {
                out.close();
            }
        };
    }

    /** Writes the ' name="value"' of an attribute; a null value writes nothing. */
    public static void writeAttribute(Writer out, String name, String value, boolean escape) throws IOException {
        if (value == null) {
            return;
        }
        out.write(' ');
        out.write(name);
        out.write("=\"");
        // Escaped values hold no raw '>', so they cannot end the tracked start tag early.
        if (escape) {
            writeEscaped(out, value);
        } else {
            out.write(value);
        }
        out.write('"');
    }

    public static void writeAttributes(Writer out, Map<String, String> attributes) throws IOException {
        // Attributes come out in the map's iteration order.
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            writeAttribute(out, entry.getKey(), entry.getValue(), true);
        }
    }

    /** Writes text with the characters that HTML gives a meaning escaped. */
    public static void writeEscaped(Writer out, String text) throws IOException {
        if (text == null) {
            return;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.write("&lt;");
                    break;
                case '>':
                    out.write("&gt;");
                    break;
                case '&':
                    out.write("&amp;");
                    break;
                case '"':
                    out.write("&quot;");
                    break;
                default:
                    out.write(c);
            }
        }
    }

    /**
     * Leaves the start tag open, so attribute calls can follow before closeStartTag or endTag.
     */
    public void startTag(String name) throws IOException {
        output.write('<');
        output.write(name);
    }

    public void attribute(String name, String value) throws IOException {
        writeAttribute(output, name, value, true);
    }

    public void addAttribute(String name, String value) throws IOException {
        attribute(name, value);
    }

    public void writeClass(String classNames) throws IOException {
        writeAttribute(output, "class", classNames, true);
    }

    public void closeStartTag() throws IOException {
        output.write('>');
    }

    public void endStartTag() throws IOException {
        closeStartTag();
    }

    public void closeEmptyTag() throws IOException {
        output.write("/>");
    }

    /**
     * startTag("input") then endTag("input") gives <input/>; startTag("div") then endTag("div")
     * gives <div></div>; after closeStartTag and some text, endTag("div") writes only </div>.
     */
    public void endTag(String name) throws IOException {
        if (inStartTag) {
            if (VOID_ELEMENTS.contains(name)) {
                closeEmptyTag();
                return;
            }
            closeStartTag();
        }
        output.write("</");
        output.write(name);
        output.write('>');
    }

    public static boolean isVoidElement(String name) {
        return VOID_ELEMENTS.contains(name);
    }

    /**
     * Writes through the outer writer are tracked too, because they go through output.
     */
    @Override
    public void write(char[] buf, int off, int len) throws IOException {
        output.write(buf, off, len);
    }

    @Override
    public void flush() throws IOException {
        output.flush();
    }

    @Override
    public void close() throws IOException {
        output.close();
    }
}
