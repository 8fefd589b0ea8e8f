package com.evernote.android.ce.event;

/** The editor's create-summary command. */
public class CreateSummaryCeEvent extends CeEvent {
}
