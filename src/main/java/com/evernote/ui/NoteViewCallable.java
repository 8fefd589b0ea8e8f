package com.evernote.ui;

import android.content.Intent;

import com.evernote.publicinterface.NoteLinkUtils.NoteLinkTarget;

import java.util.concurrent.Callable;

/**
 * Opens the note that a note link names, behind ContractNoUiActivity's progress; the screen closes
 * once the note is shown or the link turns out not to open.
 */
class NoteViewCallable implements Callable<Boolean> {
    final ContractNoUiActivity activity;
    final NoteLinkTarget target;
    final Intent intent;

    NoteViewCallable(ContractNoUiActivity activity, NoteLinkTarget target, Intent intent) {
        this.activity = activity;
        this.target = target;
        this.intent = intent;
    }

    @Override
    public Boolean call() {
        try {
            if (target == null) {
                ContractNoUiActivity.logger.error("OPEN_NOTE_LINK: no note in link " + intent.getData(), null);
                return false;
            }
            return activity.openNoteAttachment(activity.getAccount(), target);
        } catch (Exception e) {
            ContractNoUiActivity.logger.error("OPEN_NOTE_LINK: couldn't open " + intent.getData(), e);
            return false;
        } finally {
            activity.finish();
        }
    }
}
