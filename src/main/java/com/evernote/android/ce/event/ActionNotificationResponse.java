package com.evernote.android.ce.event;

/** The app's answer to an ActionNotificationRequest: the action the user took, or none. */
public class ActionNotificationResponse extends CeEvent {
    public String id;
    public String actionId;

    public ActionNotificationResponse() {}

    public ActionNotificationResponse(String id, String actionId) {
        this.id = id;
        this.actionId = actionId;
    }
}
