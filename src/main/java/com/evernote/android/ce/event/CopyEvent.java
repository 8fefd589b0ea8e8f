package com.evernote.android.ce.event;

/** The user copied from the editor. */
public class CopyEvent extends CeEvent {
}
