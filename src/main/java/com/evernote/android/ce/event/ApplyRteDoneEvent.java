package com.evernote.android.ce.event;

/** A rich-text conversion was applied to the note. */
public class ApplyRteDoneEvent extends CeEvent {
}
