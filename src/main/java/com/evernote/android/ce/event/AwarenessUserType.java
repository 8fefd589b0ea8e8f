package com.evernote.android.ce.event;

/** Whether a user who has the note open is signed in or anonymous. */
public enum AwarenessUserType {
    USER,
    ANONYMITY
}
