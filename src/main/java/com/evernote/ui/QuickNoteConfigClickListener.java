/*
 * Click handler that saves the quick note configuration and then finishes the activity, saving
 * first.
 */
package com.evernote.ui;

import android.view.View;

class QuickNoteConfigClickListener implements View.OnClickListener {
    final QuickNoteConfigActivity activity;

    QuickNoteConfigClickListener(QuickNoteConfigActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.saveConfiguration();
        this.activity.finish();
    }

}
