package com.evernote.note.composer.richtext.script;

/**
 * The composer that hosts the editor page, as the editor bridge sees it.
 */
public interface CeEditorContext {

    /** The editor page reports its version once it loaded. */
    void setCEVersion(String version);
}
