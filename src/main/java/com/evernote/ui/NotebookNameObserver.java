/*
 * Resolves and shows the notebook name for the note being edited, from a Triple of space id,
 * notebook name and business id. A non-empty name in the Triple is used directly. An empty name is
 * looked up from the guid, unless the note is single-note shared or public. The resolved name is
 * stored on the fragment. Header, notebook view and helper are updated only while the fragment is
 * attached. Subscribe, error and completion callbacks do nothing.
 */
package com.evernote.ui;

import android.text.TextUtils;

import com.evernote.client.AbstractAccount;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.publicinterface.PublicNoteUrl;
import com.obnevio.voicenote.R;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import kotlin.Triple;

class NotebookNameObserver implements Observer {
    final NewNoteFragment fragment;
    final String guid;
    final AbstractAccount account;

    NotebookNameObserver(NewNoteFragment fragment, String guid, AbstractAccount account) {
        this.fragment = fragment;
        this.guid = guid;
        this.account = account;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }

    @Override
    public void onNext(Object o) {
        // The Triple holds the space id string, the notebook name string and the business id. The
        // third element must be a non-null Integer, because it is unboxed below.
        Triple stringStringIntegerTriple = (Triple) o;
        NewNoteFragment.logger.info("coop_space : check that note belonging to a notebook or note --- onNext :  " + (String) stringStringIntegerTriple.getFirst() + " " + (String) stringStringIntegerTriple.getSecond(), null);
        String coopSpaceId = (String) stringStringIntegerTriple.getFirst();
        this.fragment.velviTraId = coopSpaceId;

        String notebookName = (String) stringStringIntegerTriple.getSecond();
        int businessId = (Integer) stringStringIntegerTriple.getThird();

        NewNoteFragment.logger.debug("mNotebookName1" + notebookName, null);
        if (TextUtils.isEmpty(notebookName)) {
            // Single-note share recipients and public shared notes skip the lookup and only
            // refresh the notebook label.
            if (!this.fragment.mIsSingle && !this.fragment.notebookHelper.isSingleShareRecipient() && !this.fragment.notebookHelper.isPublicSharedNote) {
                String newNotebookGuid = this.guid;

                try {
                    // The "DEFAULT_GUID" marker maps to the localized default notebook name
                    // without a provider query.
                    if ("DEFAULT_GUID".equals(newNotebookGuid)) {
                        notebookName = this.fragment.getAppContext().getString(R.string.default_notebook);
                    } else if (this.fragment.mIsLinkedNote) {
                        notebookName = this.account.getLinkedProvider().getNotebookName(newNotebookGuid, true);
                    } else {
                        notebookName = this.account.getLinkedProvider().getNotebookName(newNotebookGuid, false);
                        // Personal-notebook fallback: an unknown guid with no valid public note
                        // URL in the intent is replaced by the account's default notebook guid.
                        // That guid is also written to fragment.notebookGuid.
                        if (notebookName == null && !PublicNoteUrl.isValidUri(this.fragment.getCurrentIntent().getData())) {
                            newNotebookGuid = this.account.getSessionInfo().getDefaultNotebookGuid();
                            notebookName = this.account.getLinkedProvider().getNotebookName(newNotebookGuid, false);
                            this.fragment.notebookGuid = newNotebookGuid;
                        }
                    }

                    // A name that is still null shows the not-synced error. The isEmpty check
                    // below then skips all display updates.
                    if (notebookName == null) {
                        NewNoteFragment.logger.error("setNotebookName:notebook name is null guid = " + newNotebookGuid + " isLinked = " + this.fragment.mIsLinkedNote, null);
                        this.fragment.showNotebookNotSyncedError();
                    }
                } catch (Exception e) {
                    NewNoteFragment.logger.debug("setNotebookName()::" + e.toString(), null);
                    return;
                }

                if (!TextUtils.isEmpty(notebookName)) {
                    String notebookLabel = this.fragment.getNotebookName(this.account);
                    // Uses newNotebookGuid, which may be the default notebook after the fallback,
                    // not necessarily this.guid.
                    boolean isBusinessNotebook = this.account.getLinkedProvider().isBusinessNotebook(newNotebookGuid);

                    // Linked notes are tracked as business or joined edits depending on the
                    // notebook; personal notes are tracked as /editNote.
                    if (this.fragment.mIsLinkedNote) {
                        if (isBusinessNotebook) {
                            EventTracker2.trackScreen("/editBusinessNote");
                        } else {
                            EventTracker2.trackScreen("/editJoinedNote");
                        }
                    } else {
                        EventTracker2.trackScreen("/editNote");
                    }

                    this.fragment.notebookName = notebookName;
                    // notebookName is stored even when the fragment is detached. The label,
                    // business flag and view updates happen only while attached.
                    if (this.fragment.isAttachedToActivity()) {
                        this.fragment.notebookLabel = notebookLabel;
                        this.fragment.businessNotebook = isBusinessNotebook;
                        this.fragment.refreshNotebookHeader();
                        this.fragment.notebookView.setText(this.fragment.notebookName);
                        this.fragment.notebookHelper.setNotebookInfo(this.account, this.fragment.notebookGuid, this.fragment.notebookName, this.fragment.notebookLabel, this.fragment.mIsLinkedNote, businessId);
                        this.fragment.notebookHelper.updateNotebookLabel();
                    }
                }
            } else {
                this.fragment.notebookHelper.updateNotebookLabel();
                NewNoteFragment.logger.error("This note is from single note sharing, so setNotebookName() shouldn't be called.", null);
            }
        } else {
            // A name supplied in the Triple skips screen tracking and leaves notebookLabel and
            // businessNotebook as they were.
            this.fragment.notebookName = notebookName;
            NewNoteFragment.logger.debug("mNotebookName" + this.fragment.notebookName, null);
            if (this.fragment.isAttachedToActivity()) {
                this.fragment.refreshNotebookHeader();
                this.fragment.notebookView.setText(this.fragment.notebookName);
                this.fragment.notebookHelper.setNotebookInfo(this.account, this.fragment.notebookGuid, this.fragment.notebookName, this.fragment.notebookLabel, this.fragment.mIsLinkedNote, businessId);
                this.fragment.notebookHelper.updateNotebookLabel();
            }
        }
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
