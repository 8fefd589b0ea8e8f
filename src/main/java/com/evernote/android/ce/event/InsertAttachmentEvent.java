package com.evernote.android.ce.event;

/** The editor asks the app to pick a file to attach. */
public class InsertAttachmentEvent extends CeEvent {
}
