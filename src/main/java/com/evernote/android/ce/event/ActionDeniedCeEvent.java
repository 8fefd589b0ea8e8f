package com.evernote.android.ce.event;

/** The editor refused an edit, for example while the note is read-only. */
public class ActionDeniedCeEvent extends CeEvent {
}
