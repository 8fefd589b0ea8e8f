package com.evernote.ui.dialog;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Editor action of the quick note's title: the keyboard's action key (or Enter) moves on to the
 * body instead of breaking the title's line.
 */
class Geometry implements TextView.OnEditorActionListener {
    final QuickNoteDialogActivity activity;

    Geometry(QuickNoteDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (event != null && event.getAction() != KeyEvent.ACTION_DOWN) {
            return true;
        }
        activity.messageEditText.requestFocus();
        return true;
    }
}
