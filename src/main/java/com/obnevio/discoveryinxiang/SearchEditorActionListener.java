/*
 * Starts a search from the keyboard: either the search action or an Enter key press calls
 * startSearch on the activity and records a begin_search event.
 */
package com.obnevio.discoveryinxiang;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evernote.client.analytics.EventTracker2;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final EverHubNoteSearchActivity activity;

    SearchEditorActionListener(EverHubNoteSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView tv, int actionId, KeyEvent keyEvent) {
        // keyEvent is null for IME actions, hence the null check. Only Enter key-down counts, so
        // the key-up of the same press returns false and does not search a second time.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
            activity.startSearch();
            EventTracker2.trackEvent("discover", "search_page", "begin_search", null);
            return true;
        } else {
            return false;
        }
    }
}
