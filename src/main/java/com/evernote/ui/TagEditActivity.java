package com.evernote.ui;

import android.os.Bundle;

/**
 * Edits the tags of a note (the note header's tag button opens it for result 1): it shows the tag
 * editor dialog with the intent's extras (GUID, TAG_LIST, LINKED_NOTEBOOK_GUID); the dialog returns
 * TAGS and closes the screen.
 */
public class TagEditActivity extends BetterFragmentActivity {

    static final String DIALOG_TAG = "TagEditDialogFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            TagEditDialogFragment dialog = new TagEditDialogFragment();
            Bundle arguments = getIntent().getExtras();
            dialog.setArguments(arguments != null ? arguments : new Bundle());
            dialog.show(getSupportFragmentManager(), DIALOG_TAG);
        }
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }
}
