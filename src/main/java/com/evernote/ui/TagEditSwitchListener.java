/*
 * Clicking the toggle hides it and shows the tag list and title container, recording listOpen as
 * true.
 */
package com.evernote.ui;

import android.view.View;

class TagEditSwitchListener implements View.OnClickListener {
    final TagEditDialogFragment fragment;

    TagEditSwitchListener(TagEditDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        this.fragment.toggleList.setVisibility(View.GONE);
        this.fragment.listView.setVisibility(View.VISIBLE);
        this.fragment.titleContainer.setVisibility(View.VISIBLE);
        this.fragment.listOpen = true;
    }

}
