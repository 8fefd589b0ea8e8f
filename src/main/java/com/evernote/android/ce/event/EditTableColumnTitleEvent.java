package com.evernote.android.ce.event;

/** The user edits the title of a smart table column. */
public class EditTableColumnTitleEvent extends CeEvent {
    public int pos;
    public int index;
    public String title;

    public EditTableColumnTitleEvent() {}

    public EditTableColumnTitleEvent(int pos, int index, String title) {
        this.pos = pos;
        this.index = index;
        this.title = title;
    }
}
