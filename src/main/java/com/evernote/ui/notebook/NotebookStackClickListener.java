package com.evernote.ui.notebook;

import android.content.DialogInterface;

/**
 * A tap on a stack in the "select stack" dialog moves the selected notebook into that stack.
 */
class NotebookStackClickListener implements DialogInterface.OnClickListener {
    private final NotebookFragment fragment;
    private final String[] stacks;

    NotebookStackClickListener(NotebookFragment fragment, String[] stacks) {
        this.fragment = fragment;
        this.stacks = stacks;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < stacks.length) {
            fragment.createStack(fragment.selectedNotebook, stacks[which]);
        }
        dialog.dismiss();
    }
}
