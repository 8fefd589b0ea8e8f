/*
 * Runnable that asks the composer's undo manager to redo one step. It records a "redo" editor
 * analytics event only when redo returns true.
 */
package com.evernote.note.composer.richtext;

import com.evernote.client.analytics.EventTracker2;

class RedoRunnable implements Runnable {
    final RichTextComposerNative composer;
    RedoRunnable(RichTextComposerNative composer) {
        this.composer = composer;
    }

    @Override
    public void run() {
        if (composer.undoManager.redo()) {
            EventTracker2.trackEvent("note", "note_editor_action", "redo", 0L);
        }
    }
}
