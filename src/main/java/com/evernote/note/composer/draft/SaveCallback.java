package com.evernote.note.composer.draft;

/** Told when a requested save of a draft has been written. */
public interface SaveCallback {
    void onSaved();
}
