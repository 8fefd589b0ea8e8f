package com.evernote.android.ce.event;

/** The editor asks to close the template gallery. */
public class CloseSuperTemplateEvent extends CeEvent {
}
