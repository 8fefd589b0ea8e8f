package com.evernote.android.ce.event;

/** The mind map toolbar's state: the selected node's link and whether the toolbar is hidden. */
public class MindMapToolbarStatusEvent extends CeEvent {
    public String relatedUrl;
    public boolean hidden;

    public MindMapToolbarStatusEvent() {}

    public MindMapToolbarStatusEvent(String relatedUrl, boolean hidden) {
        this.relatedUrl = relatedUrl;
        this.hidden = hidden;
    }
}
