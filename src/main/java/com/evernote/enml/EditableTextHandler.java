package com.evernote.enml;

import java.io.IOException;

/**
 * Makes each run of text in the editable preview a target for the page's edit(this) handler: the
 * n-th run that is not blank (from 0) gets the id "edit-n", the index that the draft's
 * saveComplexRichText and EnmlConverter.convertComplexRichText take back.
 */
public class EditableTextHandler implements TextHandler {
    private int count;

    @Override
    public void apply(String html, HtmlMarkupWriter out) throws IOException {
        if (html.trim().isEmpty()) {
            out.output.write(html);
            return;
        }
        out.startTag("span");
        out.attribute("id", "edit-" + count++);
        out.writeClass("editable");
        out.attribute("onClick", "edit(this)");
        out.closeStartTag();
        out.output.write(html);
        out.endTag("span");
    }
}
