/*
 * Adds a tapped suggestion's toString text to the activity's recipient list and refreshes it; a
 * null parent or null item is ignored.
 */
package com.evernote.ui.notebook;

import android.view.View;
import android.widget.AdapterView;

class EmailSuggestionClickListener implements AdapterView.OnItemClickListener {

    final NotebookShareActivity activity;

    EmailSuggestionClickListener(NotebookShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos,
                            long id) {
        if (parent != null) {
            Object item = parent.getItemAtPosition(pos);
            // Unlike typed entry, this text is not run through the email format check.
            String display = ((item == null) ? null : item.toString());
            if (display != null) {
                NotebookShareActivity.addEmail(activity.emails, display);
                activity.refreshEmailList();
            }
        }
    }
}
