package com.evernote.android.ce.event;

/** The editor asks to open the template gallery. */
public class OpenSuperTemplateEvent extends CeEvent {
}
