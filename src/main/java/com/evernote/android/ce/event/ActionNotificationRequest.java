package com.evernote.android.ce.event;

/** The editor asks the app to show a message, with an action the user may take. */
public class ActionNotificationRequest extends CeEvent {
    public String id;
    public String message;
    public String actionId;
    public String actionLabel;

    public ActionNotificationRequest() {}

    public ActionNotificationRequest(String id, String message, String actionId, String actionLabel) {
        this.id = id;
        this.message = message;
        this.actionId = actionId;
        this.actionLabel = actionLabel;
    }
}
