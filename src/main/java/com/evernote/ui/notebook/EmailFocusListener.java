/*
 * Mirrors the email input's focus onto the surrounding email container, marking it activated while
 * focused and clearing that state when focus leaves.
 */
package com.evernote.ui.notebook;

import android.view.View;

import com.obnevio.voicenote.R;

class EmailFocusListener implements View.OnFocusChangeListener {

    final NotebookShareActivity activity;

    EmailFocusListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        View outerContainer = activity.findViewById(R.id.email_container);
        outerContainer.setActivated(hasFocus);
    }
}
