/*
 * Removes dialog 1277, shows the operation_failed string as a long toast and finishes the
 * activity.
 */
package com.evernote.ui.notebook;

import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

class PublishFailureRunnable implements Runnable {
    final NotebookPublishedActivity activity;

    PublishFailureRunnable(NotebookPublishedActivity notebookPublishedActivity) {
        this.activity = notebookPublishedActivity;
    }

    @Override
    public void run() {
        this.activity.betterRemoveDialog(1277);
        ToastUtils.showStringRes(R.string.operation_failed, 1, 0);
        this.activity.finish();
    }
}
