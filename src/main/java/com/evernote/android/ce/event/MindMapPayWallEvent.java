package com.evernote.android.ce.event;

/** The mind map reached a limit of the free plan; type names it. */
public class MindMapPayWallEvent extends CeEvent {
    public String type;

    public MindMapPayWallEvent() {}

    public MindMapPayWallEvent(String type) {
        this.type = type;
    }
}
