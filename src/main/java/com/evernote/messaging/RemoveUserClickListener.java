package com.evernote.messaging;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * A participant row's remove button: clicks the list's item at the row's position (the merge
 * adapter's), so the list's item click listener toggles the participant for removal.
 */
class RemoveUserClickListener implements View.OnClickListener {

    final ThreadInfoAdapter adapter;
    final ViewGroup parent;
    final int position;

    RemoveUserClickListener(ThreadInfoAdapter adapter, ViewGroup parent, int position) {
        this.adapter = adapter;
        this.parent = parent;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (parent instanceof AdapterView) {
            ((AdapterView<?>) parent).performItemClick(v, position, position);
        }
    }
}
