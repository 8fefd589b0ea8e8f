/*
 * Clear button handler for the search screen; it empties the activity's searchEditText by setting
 * it to an empty string.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

class SearchClearClickListener implements View.OnClickListener {
    final EverHubNoteSearchActivity activity;

    SearchClearClickListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.searchEditText.setText("");
    }
}
