package com.evernote.android.ce.event;

/** The editor asks to download the attachment with this hash. */
public class DownloadResourceEvent extends CeEvent {
    public String hash;

    public DownloadResourceEvent() {}

    public DownloadResourceEvent(String hash) {
        this.hash = hash;
    }
}
