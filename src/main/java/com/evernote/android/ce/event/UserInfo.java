package com.evernote.android.ce.event;

/** A user who has the note open: an anonymous one has no id and shows as a dot of its colour. */
public class UserInfo {
    public String userID;
    public String name;
    public String color;
    public String avatarUrl;
    public AwarenessUserType userType = AwarenessUserType.USER;

    public UserInfo() {}

    public UserInfo(String userID, String name, String color, String avatarUrl) {
        this.userID = userID;
        this.name = name;
        this.color = color;
        this.avatarUrl = avatarUrl;
    }
}
