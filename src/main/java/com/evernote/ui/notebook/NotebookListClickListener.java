/*
 * Click handler for the notebook list page that opens SSOLegacyWebActivity from the fragment's
 * mActivity, passing the string "NotebookListPageFragment" as its second argument.
 */
package com.evernote.ui.notebook;

import android.view.View;

import com.evernote.ui.SSOLegacyWebActivity;

class NotebookListClickListener implements View.OnClickListener {
    final NotebookListPageFragment fragment;

    NotebookListClickListener(NotebookListPageFragment notebookListPageFragment) {
        this.fragment = notebookListPageFragment;
    }

    @Override
    public void onClick(View view) {
        SSOLegacyWebActivity.launch(this.fragment.mActivity, "NotebookListPageFragment");
    }
}
