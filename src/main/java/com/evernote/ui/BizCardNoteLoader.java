/*
 * Loads a note's content for display as a business card and then shows it in the fragment's card
 * view. doInBackground runs first. If the note's ENML file is missing, it clears the stored ENML
 * under an editing lock. It then builds a DraftNote from the fragment's guid, notebook and linked
 * flag, and collects the note's resources into attachments and its plain text into content.
 * onPostExecute receives that draft or the thrown exception, and either renders the text and
 * attachments or reports the error and closes the activity.
 */
package com.evernote.ui;

import com.evernote.asynctask.AsyncTaskCallback;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.provider.ProviderUtils;
import com.evernote.util.ErrorReporter;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

class BizCardNoteLoader implements AsyncTaskCallback {
    final NoteViewFragment fragment;
    /**
     * Keyed by the attachment's hash in hex. It is filled by doInBackground and read by
     * onPostExecute, so both phases depend on the state of this one instance.
     */
    Map<String, Attachment> attachments;
    String content;

    BizCardNoteLoader(NoteViewFragment fragment) {
        this.fragment = fragment;
        this.attachments = new HashMap();
        this.content = null;
    }

    @Override
    public Object doInBackground() throws Exception {
        // The stored ENML is cleared only when no file exists at the computed path; an existing
        // file is left untouched.
        if(!new java.io.File(this.fragment.getAccount().getLinkedNoteProvider().getEnmlPath(this.fragment.getGuid(), this.fragment.mIsLinkedNote, false, false)).exists()) {
            try {
                // Lock and unlock sit in try/finally, so the guid's editing lock is released even
                // when clearEnml throws.
                EditingSessionManager.getInstance().lockEditing(this.fragment.getGuid());
                ProviderUtils.clearEnml(this.fragment.getAccount(), this.fragment.getGuid(), this.fragment.mIsLinkedNote);
            } finally {
                EditingSessionManager.getInstance().unlockEditing(this.fragment.getGuid());
            }
        }

        DraftNote draft = new DraftNote(this.fragment.mActivity, this.fragment.getGuid(), this.fragment.getNotebookGuid(), this.fragment.mIsLinkedNote, 0, null, this.fragment.getAccount(), -1, false, null, false);

        try {
            // The map is replaced at the start of each load, so attachments from an earlier run
            // never mix with this one.
            this.attachments = new HashMap();
            Iterator e = draft.getResources(false).iterator();

            while(e.hasNext()) {
                DraftResource res = (DraftResource)e.next();
                Attachment a = new Attachment(this.fragment.mActivity, 0, null, res, true);
                String hash = a.getHashHex();
                // Among resources with equal content, only the first is kept. For example, two
                // resources with the same hash give one map entry, and the later one is dropped.
                if(this.attachments.get(hash) == null) {
                    this.attachments.put(hash, a);
                }
            }

            this.content = draft.getSimpleText();
            return draft;
        } catch (IOException ioe) {
            NoteViewFragment.LOG.error("Error loading biz card note content", ioe);
            // Rethrown so onPostExecute receives the exception and shows the failure.
            throw ioe;
        }
    }

    /**
     * Hides the progress indicator. onPostExecute calls it before any other step, so the indicator
     * is cleared on success, on failure and on the silent case.
     */
    public void onDone() {
        this.fragment.showProgress(false);
    }

    @Override
    public void onPostExecute(Exception e, Object result) {
        onDone();
        DraftNote note = (DraftNote)result;
        // Renders only when there is no error, a draft came back, text was read and the fragment
        // has not exited. With no exception but null content, neither branch runs and only the
        // progress is hidden.
        if(e == null && note != null && this.content != null && !this.fragment.mbIsExited) {
            ((CardscanBizCardView)this.fragment.bizCardView).setRichText(this.content, this.attachments, null, true);
            this.fragment.hasClip = true;
            this.fragment.refreshSkittle();
            this.fragment.showProgress(false);
            this.fragment.restoreWebViewVisibility();
        } else if(e != null) {
            ErrorReporter.reportException(e);
            NoteViewFragment.LOG.error("loadBizCardNoteView(): error:", e);
            // After an exit, the error is still reported and logged, but the toast and finishing
            // the activity are skipped.
            if(!this.fragment.mbIsExited) {
                ToastUtils.showWithGravity(R.string.operation_failed, 1, 17);
                this.fragment.finishActivity();
            }
        }
    }

}
