package com.evernote.android.ce.event;

/** The editor leaves a full-screen block. */
public class HideFullscreenBackgroundEvent extends CeEvent {
}
