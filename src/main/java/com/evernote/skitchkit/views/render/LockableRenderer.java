package com.evernote.skitchkit.views.render;

/** A renderer that can be told the document is locked against edits while it draws. */
public interface LockableRenderer {
    void setLocked(boolean locked);
}
