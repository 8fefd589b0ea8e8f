/*
 * Editable callback for the rich text composer that asks the fragment to generate a summary when
 * the composer reports it has finished.
 */
package com.evernote.ui.note;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class RichTextCallback implements RichTextComposerCe.EditableCallback {
    RichTextCallback(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }

    final CeNoteFragment fragment;

    @Override
    public void onFinished() {
        fragment.generateSummary();
    }
}
