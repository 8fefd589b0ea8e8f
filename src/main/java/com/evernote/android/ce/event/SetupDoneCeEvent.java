package com.evernote.android.ce.event;

/** The editor finished its setup. */
public class SetupDoneCeEvent extends CeEvent {
}
