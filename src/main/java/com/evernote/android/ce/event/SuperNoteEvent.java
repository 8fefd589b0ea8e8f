package com.evernote.android.ce.event;

/** Whether the note is a special (draft) super note. */
public class SuperNoteEvent extends CeEvent {
    public boolean special;

    public SuperNoteEvent() {}

    public SuperNoteEvent(boolean special) {
        this.special = special;
    }
}
