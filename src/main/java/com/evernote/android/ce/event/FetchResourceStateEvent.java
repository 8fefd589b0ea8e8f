package com.evernote.android.ce.event;

/** The editor asks for the download state of the attachment with this hash. */
public class FetchResourceStateEvent extends CeEvent {
    public String hash;

    public FetchResourceStateEvent() {}

    public FetchResourceStateEvent(String hash) {
        this.hash = hash;
    }
}
