package com.evernote.android.ce.event;

/** The editor asks for a task's time. */
public class SelectTimeEvent extends CeEvent {
}
