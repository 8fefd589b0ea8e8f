package com.evernote.enml;

import java.io.IOException;

/** Writes a run of the note's text (already escaped for HTML) into the preview. */
public interface TextHandler {
    void apply(String html, HtmlMarkupWriter out) throws IOException;
}
