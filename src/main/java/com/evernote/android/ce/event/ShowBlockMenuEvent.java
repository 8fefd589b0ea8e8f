package com.evernote.android.ce.event;

/** The user opened the menu of a block of this type at pos. */
public class ShowBlockMenuEvent extends CeEvent {
    public String blockType;
    public int pos;

    public ShowBlockMenuEvent() {}

    public ShowBlockMenuEvent(String blockType, int pos) {
        this.blockType = blockType;
        this.pos = pos;
    }
}
