/*
 * Forwards a click on its view straight to the activity's sendInvites method.
 */
package com.evernote.ui.notebook;

import android.view.View;

class InviteClickListener implements View.OnClickListener {

    final NotebookShareActivity activity;

    InviteClickListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendInvites();
    }
}
