package com.evernote.android.ce.event;

/** A link of a mind map node: type "note" for a note link, else a web link. */
public class OpenNodeLinkEvent extends CeEvent {
    public String type;
    public String title;
    public String url;

    public OpenNodeLinkEvent() {}

    public OpenNodeLinkEvent(String type, String title, String url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }
}
