package com.evernote.android.ce.event;

/** The editor asks the app to show a list of options. */
public class OptionsPopupRequest extends CeEvent {
    public String id;
    public java.util.List<com.evernote.android.ce.binding.OptionsPopupOption> options;

    public OptionsPopupRequest() {}

    public OptionsPopupRequest(String id, java.util.List<com.evernote.android.ce.binding.OptionsPopupOption> options) {
        this.id = id;
        this.options = options;
    }
}
