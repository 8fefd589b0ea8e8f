/*
 * Handles the create button in the note list by asking for identity verification first. When
 * verified, it opens the message composer for the current filter's GUID. When not verified, it
 * shows the bind-mobile dialog, choosing the notebook variant when a notebook GUID is set and the
 * default one otherwise.
 */
package com.evernote.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.obnevio.login.LoginActions;

class NoteListCreateClickListener
        implements View.OnClickListener {
    final NoteListFragment fragment;

    NoteListCreateClickListener(NoteListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        LoginActions.checkIdentityVerified(this.fragment.isFiltering(), new LoginActions.VerificationCallback(){

            @Override
            public void onVerified() {
                // Runs from the callback, so the fragment's filter is read at verification time
                // rather than at click time.
                Intent intent = NoteListFragment.createMessageComposerIntent(NoteListCreateClickListener.this.fragment, NoteListCreateClickListener.this.fragment.noteFilter.getGuid(), false);
                NoteListCreateClickListener.this.fragment.startActivity(intent);
            }

            @Override
            public void onUnverified() {
                if (TextUtils.isEmpty(NoteListCreateClickListener.this.fragment.notebookGuid)) {
                    LoginActions.showBindMobileDialogDefault(NoteListCreateClickListener.this.fragment.mActivity);
                } else {
                    LoginActions.showBindMobileDialogNotebook(NoteListCreateClickListener.this.fragment.mActivity);
                }
            }
        });
    }

}
