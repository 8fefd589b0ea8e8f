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
    public boolean onEditorAction(TextView tv, int i, KeyEvent keyEvent) {
        if (i == EditorInfo.IME_ACTION_SEARCH || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == 0)) {
            activity.startSearch();
            EventTracker2.trackEvent("discover", "search_page", "begin_search", null);
            return true;
        } else {
            return false;
        }
    }
}
