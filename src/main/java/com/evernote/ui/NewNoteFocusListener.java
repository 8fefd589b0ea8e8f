/*
 * Handles focus changes in the new-note editor. It refreshes the options menu and tells the
 * composer when focus is gained. On focus loss, it clears dirty2 and hides the toolbar when
 * auto-hide is on, then updates the UI state.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.note.composer.richtext.RichTextComposerCe;

class NewNoteFocusListener implements View.OnFocusChangeListener {
    final NewNoteFragment fragment;

    NewNoteFocusListener(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((EvernoteFragmentActivity) this.fragment.mActivity).invalidateOptionsMenu();
        if (hasFocus) {
            this.fragment.composer.onFocusGained();
        } else {
            // Clearing dirty2 lets NewNoteTouchListener show the toolbar again on the next touch.
            this.fragment.dirty2 = false;
            if (this.fragment.isToolbarAutoHideEnabled() && this.fragment.getRichTextEditor().isToolbarVisible()) {
                this.fragment.getRichTextEditor().hideToolbar(this.fragment.composer instanceof RichTextComposerCe);
            }
        }
        this.fragment.updateUiState();
    }

}
