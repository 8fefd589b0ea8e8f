package com.evernote.skitchkit.views.editor.events;

/** Told to the editor state's observers when text editing enters or leaves full screen. */
public class EditTextFullScreenEvent {
    public boolean isEditing;
}
