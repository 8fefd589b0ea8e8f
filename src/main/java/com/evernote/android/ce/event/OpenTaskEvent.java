package com.evernote.android.ce.event;

/** The user opened a task block. */
public class OpenTaskEvent extends CeEvent {
}
