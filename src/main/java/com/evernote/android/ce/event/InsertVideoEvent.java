package com.evernote.android.ce.event;

/** The editor asks the app for an online video to insert. */
public class InsertVideoEvent extends CeEvent {
}
