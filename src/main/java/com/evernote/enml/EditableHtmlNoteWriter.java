package com.evernote.enml;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EditableHtmlNoteWriter extends HtmlNoteWriter {

    /**
     * The two labels become the visible text of the edit divs written at the note's start and end;
     * they appear only when textHandler is set.
     */
    public EditableHtmlNoteWriter(String editStart, String editEnd) throws IOException {

        // pad the edit labels with non-breaking spaces
        this.editPrefix = editStart + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
        this.editSuffix = editEnd + "\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0\u00a0";
    }

    private String editPrefix;
    private String editSuffix;

    /**
     * Null gives plain rendering. Set it before parseDocument, since the en-note start and end
     * handling and every text run each read it.
     */
    public TextHandler textHandler;

    @Override
    protected void handleStartTag() throws XmlPullParserException, IOException {
        // Lower-cased so that the checks below treat En-Note and en-note alike.
        String elementName = parser.getName().toLowerCase();

        // translate <en-note> to <body> with an onload handler.

        // The display logic is
        // if editable is set, show the text prefix suffix
        // else that text is never shown.

        if (elementName.equals("en-note")) {
            if (this.textHandler != null) {
                this.writer.output.append("<div");
                // The ids edit--1 and edit--2 keep these buttons apart from the edit-n ids that
                // EditableTextHandler counts up from 0.
                HtmlMarkupWriter.writeAttribute(this.writer.output, "id", "edit--1", true);
                HtmlMarkupWriter.writeAttribute(this.writer.output, "class", "editableButton", true);
                String style = new StringBuilder()
                        .append("padding: 0.3em; background-color:Gainsboro; color:white; font-size:").append("0.9em")
                        .toString();
                HtmlMarkupWriter.writeAttribute(this.writer.output, "style", style, true);
                HtmlMarkupWriter.writeAttribute(this.writer.output, "onClick", "edit(this)", true);
                this.writer.endStartTag();
                this.writer.output.write(this.editPrefix);
                this.writer.output.append("</div>");
            }
            // The en-note attributes are copied onto body after the fixed onload attribute.
            Map<String, String> attributes = ParserUtils.attributesOf(parser);
            this.writer.output.append("<body onload=\"init()\" ");
            HtmlMarkupWriter.writeAttributes(this.writer, attributes);
            this.writer.append('>');
        } else if (elementName.equals("en-todo")) {
            // nextTag moves the parser onto this element's end tag, throwing if anything but
            // whitespace comes first, so the loop's next() steps past that end tag and
            // handleEndTag never sees it. en-media below works the same way, and its cast needs
            // renderParams to be a BaseEnmlRenderer.
            this.renderParams.renderTodo(this.writer, ParserUtils.attributesOf(parser));
            parser.nextTag(); // go past it
        } else if (elementName.equals("en-media")) {
            ((BaseEnmlRenderer) this.renderParams).renderMedia(this.writer, ParserUtils.attributesOf(parser), this.mediaList);
            parser.nextTag(); // go past it
        } else if (elementName.equals("en-crypt")) {
            // Attributes are read before nextText because they are available only while the parser
            // stands on the start tag; nextText then leaves it on the en-crypt end tag, which the
            // loop steps past.
            String hint = parser.getAttributeValue(null, "hint");
            String cyphertext = parser.getAttributeValue(null, "cipher");
            ((BaseEnmlRenderer) this.renderParams).renderCryptButton(this.writer, parser.nextText(), hint, cyphertext);
        } else {
            // some other tag, copy it through
            writeStartTag();
        }
    }

    @Override
    public void parseDocument() throws XmlPullParserException, IOException {

        int tt = parser.getEventType();

        // Defines &nbsp; as a non-breaking space before the first next(), so the parser can
        // resolve it when it appears in the ENML.
        parser.defineEntityReplacementText("nbsp", "\u00a0");
        // Reused for every text event: getTextCharacters fills it with the start and length of the
        // text inside the buffer it returns.
        int[] holderForStartAndLength = new int[2];

        while (tt != XmlPullParser.END_DOCUMENT) {
            // Events other than start tag, end tag and text, such as START_DOCUMENT, fall through
            // and write nothing.
            switch (tt) {
                case (XmlPullParser.START_TAG):
                    handleStartTag();
                    break;

                case (XmlPullParser.END_TAG):
                    handleEndTag();
                    break;

                case (XmlPullParser.TEXT):

                    char[] ent = parser.getTextCharacters(holderForStartAndLength);
                    // Copied into a String at once, because the parser's buffer may change on the
                    // next call to next().
                    String tex = new String(ent, holderForStartAndLength[0], holderForStartAndLength[1]);

                    // edit text
                    if (textHandler == null) {
                        writeText(tex, true);
                    } else {
                        // The handler writes the run, wrapped as it chooses, to this writer.
                        textHandler.apply(
                                HtmlTextEscaper.escape(tex).toString()
                                , this.writer);
                    }


                    break;
            }

            tt = parser.next();
        }
    }

    /**
     * On encountering an end-tag, handle stripping out the en-xxx tags that are
     * rendered
     */
    @Override
    protected void handleEndTag() throws IOException {

        String localName = parser.getName().toLowerCase();

        // sort of prefix suffix on the edit
        if (localName.equals("en-note")) {
            // Mirrors the start button with id edit--2 and the end label, placed inside body just
            // before it closes.
            if (this.textHandler != null) {
                this.writer.output.append("<div");
                HtmlMarkupWriter.writeAttribute(this.writer.output, "id", "edit--2", true);
                HtmlMarkupWriter.writeAttribute(this.writer.output, "class", "editableButton", true);
                String style = new StringBuilder()
                        .append("padding: 0.3em; background-color:Gainsboro; color:white; font-size:").append("0.9em")
                        .toString();
                HtmlMarkupWriter.writeAttribute(this.writer.output, "style", style, true);
                HtmlMarkupWriter.writeAttribute(this.writer.output, "onClick", "edit(this)", true);
                this.writer.endStartTag();
                this.writer.output.write(this.editSuffix);
                this.writer.output.append("</div>");
            }
            this.writer.output.append("</body>");
        } else if (localName.equals("en-todo") || localName.equals("en-media") || localName.equals("en-crypt")) {
            // don't write these closing tags cause there's no start tags..
        } else {
            // Takes the lower-cased name, matching how start tags are written.
            writer.endTag(localName);
        }
    }
}
