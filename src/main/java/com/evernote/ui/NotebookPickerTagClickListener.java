/*
 * Click handler for one tag in the notebook picker: passes its tag name, with a null first
 * argument, to the fragment's onItemPicked.
 */
package com.evernote.ui;

import android.view.View;

class NotebookPickerTagClickListener implements View.OnClickListener {
    final NotebookPickerFragment.Tags outer;
    final String tagName;

    NotebookPickerTagClickListener(NotebookPickerFragment.Tags outer, String tagName) {
        this.outer = outer;
        this.tagName = tagName;
    }

    @Override
    public void onClick(View view) {
        outer.fragment.onItemPicked(null, tagName);
    }
}
