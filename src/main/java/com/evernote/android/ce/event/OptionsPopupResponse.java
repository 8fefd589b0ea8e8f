package com.evernote.android.ce.event;

/** The app's answer to an OptionsPopupRequest: the chosen option. */
public class OptionsPopupResponse extends CeEvent {
    public String id;
    public String optionId;

    public OptionsPopupResponse() {}

    public OptionsPopupResponse(String id, String optionId) {
        this.id = id;
        this.optionId = optionId;
    }
}
