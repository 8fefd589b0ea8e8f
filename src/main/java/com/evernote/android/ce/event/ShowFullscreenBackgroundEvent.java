package com.evernote.android.ce.event;

/** The editor enters a full-screen block. */
public class ShowFullscreenBackgroundEvent extends CeEvent {
}
