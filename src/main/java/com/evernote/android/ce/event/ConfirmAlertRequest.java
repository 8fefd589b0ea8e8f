package com.evernote.android.ce.event;

/** The editor asks the app to confirm an action in a dialog. */
public class ConfirmAlertRequest extends CeEvent {
    public String id;
    public String title;
    public String message;

    public ConfirmAlertRequest() {}

    public ConfirmAlertRequest(String id, String title, String message) {
        this.id = id;
        this.title = title;
        this.message = message;
    }
}
