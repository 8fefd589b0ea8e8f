/*
 * The attachment block whose menu the user opened. hash and reference identify the attachment,
 * filename, mime, state and url describe it, and pos is the block's position.
 */
package com.evernote.android.ce.event;

/** The user opened the menu of an attachment block. */
public class OpenAttachmentMenuEvent extends CeEvent {
    public String hash;
    public String reference;
    public String filename;
    public String mime;
    public String state;
    public String url;
    public int pos;

    public OpenAttachmentMenuEvent() {}

    public OpenAttachmentMenuEvent(String hash, String reference, String filename, String mime, String state, String url, int pos) {
        this.hash = hash;
        this.reference = reference;
        this.filename = filename;
        this.mime = mime;
        this.state = state;
        this.url = url;
        this.pos = pos;
    }
}
