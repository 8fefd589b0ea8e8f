package com.evernote.android.ce.event;

/** The user opened the menu of a bookmark block. */
public class BookmarkEvent extends CeEvent {
    public String url;
    public int pos;

    public BookmarkEvent() {}

    public BookmarkEvent(String url, int pos) {
        this.url = url;
        this.pos = pos;
    }
}
