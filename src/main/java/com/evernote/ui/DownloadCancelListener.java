/*
 * When the dialog shown while the latest note downloads is cancelled, finishes the activity if the
 * composer isn't ready; otherwise only the dialog goes away.
 */
package com.evernote.ui;

import android.content.DialogInterface;

class DownloadCancelListener implements DialogInterface.OnCancelListener {

    final NewNoteFragment fragment;

    DownloadCancelListener(NewNoteFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        NewNoteFragment.logger.debug("DLG_DOWNLOADING_LATEST_NOTE::onCancel", null);
        if (!fragment.isComposerReady()) {
            fragment.finishActivity();
        }
    }
}
