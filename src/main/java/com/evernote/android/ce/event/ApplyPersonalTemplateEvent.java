package com.evernote.android.ce.event;

/** The editor asks to save its content as a personal template. */
public class ApplyPersonalTemplateEvent extends CeEvent {
    public String content;
    public String title;
    public String source;

    public ApplyPersonalTemplateEvent() {}

    public ApplyPersonalTemplateEvent(String content, String title, String source) {
        this.content = content;
        this.title = title;
        this.source = source;
    }
}
