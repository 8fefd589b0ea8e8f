package com.evernote.android.ce.event;

/** The user cut from the editor. */
public class CutEvent extends CeEvent {
}
