package com.evernote.android.ce.event;

/** The editor's create-template command. */
public class CreateTemplateCeEvent extends CeEvent {
}
