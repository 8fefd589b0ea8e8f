/*
 * Runnable that asks the composer's undo manager to undo one step. It records an "undo" editor
 * analytics event only when undo returns true, so attempts with nothing to undo are not counted.
 */
package com.evernote.note.composer.richtext;

import com.evernote.client.analytics.EventTracker2;

class UndoRunnable implements Runnable {
    final RichTextComposerNative composer;

    UndoRunnable(RichTextComposerNative composer) {
        this.composer = composer;
    }

    @Override
    public void run() {
        if (composer.undoManager.undo()) {
            EventTracker2.trackEvent("note", "note_editor_action", "undo", 0L);
        }
    }
}
