package com.evernote.android.ce.event;

/** A conversion to rich text ended; code tells success from failure. */
public class ConvertRteFinishedEvent extends CeEvent {
    public int code;

    public ConvertRteFinishedEvent() {}

    public ConvertRteFinishedEvent(int code) {
        this.code = code;
    }
}
