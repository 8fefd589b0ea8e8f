/*
 * Works on ENML in two ways. The reading methods (plain text, snippet, resource hashes) walk the
 * markup with a pull parser from the inherited parserFactory and turn parser errors into
 * IOException. The editing methods read the whole text with readContent and rewrite it with
 * regular expressions, copying everything outside the matched tags unchanged to the Writer.
 * writeHtml hands rendering to HtmlNoteWriter and builds default render parameters when none are
 * given. The class keeps no fields of its own.
 */
package com.evernote.enml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and edits a note's ENML: its plain text, snippet and resource hashes, and the edits that
 * the drafts make in place (adding or replacing a resource, ticking to-dos, replacing a text run).
 */
public class EnmlConverter extends ParserUtils {

    /** A resource as ENML names it: its hash bytes and mime type. */
    public static class ResourceInfo {
        /**
         * Raw bytes; the attribute text in ENML is made from them with MediaUtil.bytesToHex.
         */
        public byte[] hash;
        /**
         * Written, escaped, as the en-media type attribute; insertResource needs it non-null.
         */
        public String mime;

        public ResourceInfo(byte[] hash, String mime) {
            this.hash = hash;
            this.mime = mime;
        }
    }

    /**
     * Where content that the simple editor cannot edit comes from: the first tag it cannot edit,
     * or a named source, and a code (1 for an unsupported tag, -1 for a forced source).
     */
    public static class SourceInfo {
        public String source;
        public Integer sourceType;
    }

    /**
     * The end tag of any of these elements ends a line in the plain text.
     */
    private static final Set<String> BLOCK_ELEMENTS = new HashSet<String>(Arrays.asList(
            "div", "p", "li", "tr", "h1", "h2", "h3", "h4", "h5", "h6", "blockquote", "pre", "ul",
            "ol", "table"));
    /**
     * An en-media start tag, self-closing or not, up to its first '>'.
     */
    private static final Pattern EN_MEDIA = Pattern.compile("<en-media\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern EN_TODO = Pattern.compile("<en-todo\\b([^>]*?)(/?)>", Pattern.CASE_INSENSITIVE);
    /**
     * Takes the whitespace before the attribute as well, so removing it from ' checked="true"
     * x="1"' leaves ' x="1"' with no doubled blank.
     */
    private static final Pattern CHECKED = Pattern.compile("\\s*\\bchecked\\s*=\\s*\"[^\"]*\"", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the text between a '>' and the next '<' that holds at least one non-blank
     * character; in <p> </p><p>Hi</p> only Hi matches.
     */
    private static final Pattern TEXT_RUN = Pattern.compile(">([^<]*[^<\\s][^<]*)<");
    private static final Pattern NOTE_END = Pattern.compile("</en-note\\s*>", Pattern.CASE_INSENSITIVE);

    public EnmlConverter() throws IOException {
    }

    /** Escapes text for ENML; with lineBreaks, each line break becomes a br element. */
    public static String encodeText(String text, boolean lineBreaks) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '&':
                    out.append("&amp;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                // With lineBreaks a carriage return is dropped, so "a\r\nb" gives "a<br/>b" with a
                // single br; without lineBreaks, line endings stay as they are.
                case '\r':
                    if (!lineBreaks) {
                        out.append(c);
                    }
                    break;
                case '\n':
                    out.append(lineBreaks ? "<br/>" : "\n");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }

    /** The note's text, a line for each block element; media and encrypted text are left out. */
    public String toPlainText(Reader in) throws IOException {
        // MAX_VALUE turns the length limit off.
        return readText(in, Integer.MAX_VALUE, false);
    }

    /** The start of the note's text on one line, blanks collapsed, at most maxLength characters. */
    public String readSnippet(Reader in, int maxLength) throws IOException {
        return readText(in, maxLength, true);
    }

    private String readText(Reader in, int maxLength, boolean oneLine) throws IOException {
        StringBuilder text = new StringBuilder();
        try {
            XmlPullParser parser = parserFactory.newParser();
            parser.setInput(in);
            parser.defineEntityReplacementText("nbsp", "\u00a0");
            // The limit is checked before each event, so one long run can overshoot it, and the
            // result is cut back at the end. With maxLength 10 and a first run "Hello wonderful
            // world", the loop stops after that run and the snippet is "Hello wond".
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT && text.length() < maxLength;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName().toLowerCase(Locale.US);
                    if (name.equals("en-crypt")) {
                        // nextText moves to the en-crypt end tag, so its text never reaches the
                        // TEXT branch.
                        parser.nextText();
                    } else if (name.equals("br") || name.equals("hr")) {
                        appendBreak(text, oneLine);
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if (BLOCK_ELEMENTS.contains(parser.getName().toLowerCase(Locale.US))) {
                        appendBreak(text, oneLine);
                    }
                } else if (event == XmlPullParser.TEXT) {
                    // Non-breaking spaces count as blanks, so they collapse and trim like spaces.
                    String run = parser.getText().replace('\u00a0', ' ');
                    text.append(oneLine ? run.replaceAll("\\s+", " ") : run);
                }
            }
        } catch (XmlPullParserException e) {
            // Callers see only IOException, with the parser error as its cause.
            throw new IOException(e);
        }
        // Collapsed again because breaks and separate runs can still leave neighbouring blanks.
        String result = oneLine ? text.toString().replaceAll("\\s+", " ").trim() : text.toString().trim();
        return result.length() > maxLength ? result.substring(0, maxLength) : result;
    }

    private static void appendBreak(StringBuilder text, boolean oneLine) {
        // No break is added at the very start or after an existing newline, so </p></div> ends one
        // line, not two. In one-line mode the spaces added here are merged later by readText.
        if (text.length() > 0 && text.charAt(text.length() - 1) != '\n') {
            text.append(oneLine ? ' ' : '\n');
        }
    }

    /** The hashes of the note's en-media elements, lower case, in order, each once. */
    public List<String> getResourceHashes(Reader in) throws IOException {
        // Keeps first-seen order and drops repeats; because hashes are lower-cased first, AB and
        // ab make one entry.
        Set<String> hashes = new LinkedHashSet<String>();
        try {
            XmlPullParser parser = parserFactory.newParser();
            parser.setInput(in);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "en-media".equalsIgnoreCase(parser.getName())) {
                    String hash = parser.getAttributeValue(null, "hash");
                    // A missing or empty hash attribute is skipped.
                    if (hash != null && !hash.isEmpty()) {
                        hashes.add(hash.toLowerCase(Locale.US));
                    }
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return new ArrayList<String>(hashes);
    }

    /**
     * Gives the same result as getResourceHashes, as do extractResourceHashes, readList and parse
     * below.
     */
    public List<String> readResourceHashes(Reader in) throws IOException {
        return getResourceHashes(in);
    }

    public List<String> extractResourceHashes(Reader in) throws IOException {
        return getResourceHashes(in);
    }

    public List<String> readList(Reader in) throws IOException {
        return getResourceHashes(in);
    }

    public List<String> parse(Reader in) throws IOException {
        return getResourceHashes(in);
    }

    /** The whole ENML text. */
    public StringBuilder readContent(Reader in) throws IOException {
        StringBuilder content = new StringBuilder();
        char[] buffer = new char[8192];
        // Reads until read returns -1; the reader is not closed here, so closing it stays with the
        // caller.
        for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
            content.append(buffer, 0, n);
        }
        return content;
    }

    /**
     * Writes the HTML of an ENML text. Without render parameters, to-dos become check boxes and
     * the media of the listed resources become named placeholders and encrypted text a button.
     */
    public void writeHtml(NoteRenderParams params, Writer out, String enml, final List<ResourceInfo> resources)
            throws IOException {
        // The map links the bytesToHex text of each listed resource to its mime type. It stays
        // empty when resources is null, and then no media placeholder is written.
        if (params == null) {
            final Map<String, String> mimeByHash = new HashMap<String, String>();
            if (resources != null) {
                for (ResourceInfo resource : resources) {
                    mimeByHash.put(MediaUtil.bytesToHex(resource.hash), resource.mime);
                }
            }
            params = new NoteRenderParams() {
                @Override
                public void renderTodo(Writer todoOut, Map<String, String> attributes) throws IOException {
                    HtmlMarkupWriter html = new HtmlMarkupWriter(todoOut);
                    html.startTag("input");
                    html.attribute("type", "checkbox");
                    // Only the exact value "true" ticks the box. endTag on the still open void
                    // input writes "/>", giving <input type="checkbox" checked="checked"/>.
                    if ("true".equals(attributes.get("checked"))) {
                        html.attribute("checked", "checked");
                    }
                    html.endTag("input");
                }

                @Override
                public void renderMedia(Writer mediaOut, Map<String, String> attributes, List<String> classes)
                        throws IOException {
                    String hash = attributes.get("hash");
                    // A placeholder is written only when the lower-cased hash equals the map key
                    // of a listed resource; other media write nothing.
                    String mime = hash == null ? null : mimeByHash.get(hash.toLowerCase(Locale.US));
                    if (mime != null) {
                        HtmlMarkupWriter html = new HtmlMarkupWriter(mediaOut);
                        html.startTag("div");
                        html.writeClass("en-media");
                        html.attribute("name", hash.toLowerCase(Locale.US));
                        html.attribute("type", mime);
                        // div is not void, so endTag closes the start tag and adds </div>, leaving
                        // an empty element.
                        html.endTag("div");
                    }
                }

                @Override
                public void renderCryptButton(Writer cryptOut, String content, String hint, String cipher)
                        throws IOException {
                    // The content argument is not written; a null hint or cipher leaves that
                    // attribute out, because writeAttribute skips null values.
                    HtmlMarkupWriter html = new HtmlMarkupWriter(cryptOut);
                    html.startTag("button");
                    html.attribute("name", "en-crypt");
                    html.attribute("title", hint);
                    html.attribute("cipher", cipher);
                    html.endTag("button");
                }
            };
        }
        try {
            new HtmlNoteWriter().write(params, out, new StringReader(enml));
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    /** Copies the ENML with an en-media element for the resource added at the end of the note. */
    public void insertResource(Reader in, Writer out, ResourceInfo resource) throws IOException {
        String enml = readContent(in).toString();
        String media = "<en-media hash=\"" + MediaUtil.bytesToHex(resource.hash) + "\" type=\""
                + encodeText(resource.mime, false) + "\"/>";
        Matcher end = NOTE_END.matcher(enml);
        // The loop keeps the last match, so the media goes before the final en-note end tag:
        // <en-note>hi</en-note> becomes <en-note>hi<en-media hash="…" type="…"/></en-note>.
        int at = -1;
        while (end.find()) {
            at = end.start();
        }
        if (at < 0) {
            // When this is thrown, nothing has been written to out.
            throw new IOException("insertResource: no en-note end tag");
        }
        out.write(enml, 0, at);
        out.write(media);
        out.write(enml, at, enml.length() - at);
    }

    /** Copies the ENML with every en-media element of the old hash pointed at the new resource. */
    public void replaceResource(Reader in, Writer out, String oldHash, ResourceInfo resource) throws IOException {
        String enml = readContent(in).toString();
        String newHash = MediaUtil.bytesToHex(resource.hash);
        // The old hash is matched literally and in any case.
        Pattern hashAttr = Pattern.compile("\\bhash\\s*=\\s*\"" + Pattern.quote(oldHash) + "\"", Pattern.CASE_INSENSITIVE);
        Pattern typeAttr = Pattern.compile("\\btype\\s*=\\s*\"[^\"]*\"", Pattern.CASE_INSENSITIVE);
        Matcher media = EN_MEDIA.matcher(enml);
        StringBuffer result = new StringBuffer(enml.length());
        while (media.find()) {
            String tag = media.group();
            if (hashAttr.matcher(tag).find()) {
                tag = hashAttr.matcher(tag).replaceAll(Matcher.quoteReplacement("hash=\"" + newHash + "\""));
                // With a null mime the old type attribute stays.
                if (resource.mime != null) {
                    tag = typeAttr.matcher(tag).replaceAll(
                            Matcher.quoteReplacement("type=\"" + encodeText(resource.mime, false) + "\""));
                }
            }
            // Every en-media tag goes back through appendReplacement, changed or not;
            // quoteReplacement stops a '$' or '\' in the tag from being read as a group reference.
            media.appendReplacement(result, Matcher.quoteReplacement(tag));
        }
        // Copies the text after the last en-media tag.
        media.appendTail(result);
        out.write(result.toString());
    }

    /** Copies the ENML with the to-dos of the given indexes (from 0, in order) ticked or not. */
    public void updateChecklists(Map<Integer, Boolean> checklists, Writer out, Reader in) throws IOException {
        // The Writer comes before the Reader here, unlike in the other editing methods.
        String enml = readContent(in).toString();
        Matcher todo = EN_TODO.matcher(enml);
        StringBuffer result = new StringBuffer(enml.length());
        int index = 0;
        while (todo.find()) {
            Boolean checked = checklists.get(index++);
            String tag = todo.group();
            if (checked != null) {
                String attributes = CHECKED.matcher(todo.group(1)).replaceAll("");
                // Any old checked attribute is removed and the Boolean's text is added; the other
                // attributes and the self-closing slash are kept.
                tag = "<en-todo" + attributes + " checked=\"" + checked + "\"" + todo.group(2) + ">";
            }
            todo.appendReplacement(result, Matcher.quoteReplacement(tag));
        }
        todo.appendTail(result);
        out.write(result.toString());
    }

    /**
     * Copies the ENML with its index-th run of text (from 0, blank runs not counted) replaced by
     * the given lines.
     */
    public void convertComplexRichText(int index, String[] lines, Writer out, Reader in) throws IOException {
        String enml = readContent(in).toString();
        Matcher run = TEXT_RUN.matcher(enml);
        int count = 0;
        int from = 0;
        while (run.find(from)) {
            // An index below 0 or past the last run matches nothing, and the ENML is then copied
            // unchanged at the end.
            if (count++ == index) {
                StringBuilder replacement = new StringBuilder();
                // Lines are joined with br elements and each is escaped with lineBreaks on, so a
                // newline inside a line also becomes a br. Replacing run 1 of <p>A</p><p>B</p>
                // with {"x", "y"} gives <p>A</p><p>x<br/>y</p>; an empty array removes the run's
                // text.
                for (int i = 0; i < lines.length; i++) {
                    if (i > 0) {
                        replacement.append("<br/>");
                    }
                    replacement.append(encodeText(lines[i], true));
                }
                // The whole group is replaced, including any blanks around the text inside the
                // run.
                out.write(enml, 0, run.start(1));
                out.write(replacement.toString());
                out.write(enml, run.end(1), enml.length() - run.end(1));
                return;
            }
            // The run's closing '<' starts the next search, so that it can open the next match.
            from = run.end(1);
        }
        out.write(enml);
    }
}
