package com.evernote.android.ce.event;

/** The note's content changed in the editor; module names the part that changed it. */
public class ContentChangedCeEvent extends CeEvent {
    public String module;

    public ContentChangedCeEvent() {}

    public ContentChangedCeEvent(String module) {
        this.module = module;
    }
}
