/*
 * Contract for a note list action that can be enabled, queried as active, and asked whether it can
 * handle.
 */
package com.evernote.ui;

public interface NoteListActionHandler {
    boolean isEnabled();

    void setEnabled(boolean enabled);

    boolean isActive();

    boolean canHandle();
}
