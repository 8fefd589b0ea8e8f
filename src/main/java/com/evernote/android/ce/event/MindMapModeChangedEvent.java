package com.evernote.android.ce.event;

/** The mind map switched between its mind map and outline modes. */
public class MindMapModeChangedEvent extends CeEvent {
    public String mode;

    public MindMapModeChangedEvent() {}

    public MindMapModeChangedEvent(String mode) {
        this.mode = mode;
    }
}
