package com.evernote.android.ce.event;

/**
 * A message between the editor's JavaScript and the app. Each kind has its own class and is named
 * on the bridge by its message id (see CeEvent.kt); its public fields are its JSON payload.
 */
public abstract class CeEvent {
}
