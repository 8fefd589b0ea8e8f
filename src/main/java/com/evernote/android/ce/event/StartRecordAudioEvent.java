package com.evernote.android.ce.event;

/** The editor asks the app to record audio. */
public class StartRecordAudioEvent extends CeEvent {
}
