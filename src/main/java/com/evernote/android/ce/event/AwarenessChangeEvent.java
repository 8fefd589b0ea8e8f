package com.evernote.android.ce.event;

/** The users who have the note open changed. */
public class AwarenessChangeEvent extends CeEvent {
    public java.util.List<UserInfo> userList;

    public AwarenessChangeEvent() {}

    public AwarenessChangeEvent(java.util.List<UserInfo> userList) {
        this.userList = userList;
    }
}
