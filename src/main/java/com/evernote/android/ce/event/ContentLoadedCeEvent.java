package com.evernote.android.ce.event;

/** The editor finished loading the note's content. */
public class ContentLoadedCeEvent extends CeEvent {
}
