package com.evernote.ui;

import android.content.DialogInterface;

/**
 * A dialog fragment that any of the app's activities can host; it takes the clicks of the dialog
 * buttons it builds.
 */
public abstract class EvernoteDialogFragment extends EnDialogFragment<BetterFragmentActivity>
        implements DialogInterface.OnClickListener {
}
