/*
 * Close button handler that finishes the search activity it was built with, leaving the search
 * screen.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class SearchCloseClickListener implements View.OnClickListener{
    final EverHubNoteSearchActivity activity;

    SearchCloseClickListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
