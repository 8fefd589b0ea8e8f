package com.evernote.android.ce.event;

/** A block needs a paid plan; code names it. */
public class SuperNoteBlockPaywallEvent extends CeEvent {
    public int code;

    public SuperNoteBlockPaywallEvent() {}

    public SuperNoteBlockPaywallEvent(int code) {
        this.code = code;
    }
}
