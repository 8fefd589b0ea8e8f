package com.evernote.android.ce.event;

/** The smart table at pos became active. */
public class SmartTableActiveEvent extends CeEvent {
    public int pos;
    public boolean statisticState;

    public SmartTableActiveEvent() {}

    public SmartTableActiveEvent(int pos, boolean statisticState) {
        this.pos = pos;
        this.statisticState = statisticState;
    }
}
