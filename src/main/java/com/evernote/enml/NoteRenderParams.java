package com.evernote.enml;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

/** How a note's own ENML elements are drawn in HTML. */
public interface NoteRenderParams {
    /** Writes a check box for an en-todo element with the given attributes. */
    void renderTodo(Writer out, Map<String, String> attributes) throws IOException;

    /** Writes an en-media element: an image, or an attachment block. */
    void renderMedia(Writer out, Map<String, String> attributes, List<String> classes) throws IOException;

    /** Writes the button that stands for an en-crypt element. */
    void renderCryptButton(Writer out, String content, String hint, String cipher) throws IOException;
}
