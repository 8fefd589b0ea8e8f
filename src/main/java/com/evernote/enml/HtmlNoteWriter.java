package com.evernote.enml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Turns a note's ENML into the HTML body that the note view shows: en-note becomes the body,
 * en-todo, en-media and en-crypt are drawn by the render parameters, and every other element and
 * all text are copied through, escaped.
 */
public class HtmlNoteWriter extends ParserUtils {
    protected XmlPullParser parser;
    protected HtmlMarkupWriter writer;
    protected NoteRenderParams renderParams;
    /** The en-media hashes to draw, in document order; all of them when loadHashes was not called. */
    protected List<String> mediaList = new ArrayList<String>();
    /**
     * Null until loadHashes runs, and null lets every en-media that has a hash be drawn; once set
     * it holds lower-cased hashes.
     */
    private Set<String> mediaWhitelist;

    public HtmlNoteWriter() throws IOException {
    }

    /**
     * Limits the media drawn to the given hashes: mediaList gets those that the ENML file holds, in
     * its order, and other en-media elements are left out of the HTML.
     */
    public void loadHashes(File enml, List<String> hashes) throws IOException {
        Set<String> wanted = new HashSet<String>();
        for (String hash : hashes) {
            // Lower-casing with a fixed locale lets an upper-case hash given here match the
            // lower-cased element hash checked in handleStartTag.
            wanted.add(hash.toLowerCase(Locale.US));
        }
        mediaWhitelist = wanted;
        // A fresh list per call, so hashes from an earlier file do not pile up.
        mediaList = new ArrayList<String>();
        try (Reader in = new BufferedReader(new FileReader(enml))) {
            for (String hash : new EnmlConverter().getResourceHashes(in)) {
                // Hashes from the file are compared as they are, without lower-casing.
                if (wanted.contains(hash)) {
                    mediaList.add(hash);
                }
            }
        }
    }

    public void write(File enml, NoteRenderParams renderer, Writer out) throws IOException, XmlPullParserException {
        try (Reader in = new BufferedReader(new FileReader(enml), 8192)) {
            write(renderer, out, in);
        }
    }

    public void write(NoteRenderParams params, Writer out, Reader in) throws IOException, XmlPullParserException {
        renderParams = params;
        writer = new HtmlMarkupWriter(out);
        // Each call replaces writer and parser, so these fields only ever describe the latest
        // document.
        parser = parserFactory.newParser();
        parser.setInput(in);
        parseDocument();
        // Pushes buffered markup into out; out itself is left open for the caller.
        writer.flush();
    }

    public void parseDocument() throws XmlPullParserException, IOException {
        // Registered before the first next(), so an nbsp entity reads as the no-break character
        // U+00A0.
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        // Starts at the current event; comments, processing instructions and other event kinds
        // fall to default and are dropped.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            switch (event) {
                case XmlPullParser.START_TAG:
                    handleStartTag();
                    break;
                case XmlPullParser.END_TAG:
                    handleEndTag();
                    break;
                case XmlPullParser.TEXT:
                    writeText(parser.getText(), true);
                    break;
                default:
                    break;
            }
        }
    }

    protected void handleStartTag() throws XmlPullParserException, IOException {
        // Lower-cased so that matching and the written element names ignore case.
        String name = parser.getName().toLowerCase(Locale.US);
        if (name.equals("en-note")) {
            // en-note's own attributes, such as bgcolor, are copied onto body.
            writer.output.append("<body");
            HtmlMarkupWriter.writeAttributes(writer.output, ParserUtils.attributesOf(parser));
            writer.closeStartTag();
        } else if (name.equals("en-todo")) {
            renderParams.renderTodo(writer, ParserUtils.attributesOf(parser));
            parser.nextTag();
        } else if (name.equals("en-media")) {
            Map<String, String> attributes = ParserUtils.attributesOf(parser);
            String hash = attributes.get("hash");
            // An element without a hash draws nothing; with a whitelist, hash "AB12" passes when
            // "ab12" was loaded.
            if (hash != null && (mediaWhitelist == null || mediaWhitelist.contains(hash.toLowerCase(Locale.US)))) {
                renderParams.renderMedia(writer, attributes, mediaList);
            }
            parser.nextTag();
        } else if (name.equals("en-crypt")) {
            String hint = parser.getAttributeValue(null, "hint");
            String cipher = parser.getAttributeValue(null, "cipher");
            // nextText returns the enclosed text and leaves the parser on the en-crypt end tag.
            String content = parser.nextText();
            renderParams.renderCryptButton(writer, content, hint, cipher);
        } else {
            writeStartTag();
        }
    }

    protected void handleEndTag() throws IOException {
        String name = parser.getName().toLowerCase(Locale.US);
        if (name.equals("en-note")) {
            writer.output.append("</body>");
        } else if (!name.equals("en-todo") && !name.equals("en-media") && !name.equals("en-crypt")
                && !HtmlMarkupWriter.isVoidElement(name)) {
            // Special elements were consumed in handleStartTag and void elements were closed empty
            // in writeStartTag, so only ordinary elements are closed here.
            writer.endTag(name);
        }
    }

    /** Copies the current start tag with its attributes; a void element is closed at once. */
    protected void writeStartTag() throws IOException {
        String name = parser.getName().toLowerCase(Locale.US);
        writer.startTag(name);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            // Attribute names are copied unchanged, unlike the lower-cased element name.
            writer.attribute(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        if (HtmlMarkupWriter.isVoidElement(name)) {
            writer.closeEmptyTag();
        } else {
            writer.closeStartTag();
        }
    }

    /**
     * parseDocument always passes true; false writes the text raw.
     */
    protected void writeText(String text, boolean escape) throws IOException {
        if (escape) {
            HtmlMarkupWriter.writeEscaped(writer.output, text);
        } else {
            writer.output.write(text);
        }
    }
}
