package com.evernote.android.ce.event;

/** The user opened the menu of a note link block. */
public class LinkMenuEvent extends CeEvent {
    public String href;
    public int pos;

    public LinkMenuEvent() {}

    public LinkMenuEvent(String href, int pos) {
        this.href = href;
        this.pos = pos;
    }
}
