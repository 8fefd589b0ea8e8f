package com.evernote.ui;

/** A dialog fragment that any of the app's activities can host. */
public abstract class EvernoteDialogFragment extends EnDialogFragment<BetterFragmentActivity> {
}
