package com.evernote.ui.note.history

import android.text.TextUtils
import app.velvitra.model.VelviTraNote
import app.db.repo.VelviTraNoteRepository
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.AppLocator as Global
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import logging.core.Logger

internal class NoteSaveConsumer(
    internal val fragment: VersionDetailFragment,
    internal val enmlHolder: Ref.ObjectRef<String>,
    internal val resourcesHolder: Ref.ObjectRef<List<DraftResource>>,
    internal val tempGuid: String
) :
    Consumer<Boolean> {

    /**
     * The progress dialog is dismissed first so that it is closed even when a limit check returns
     * early.
     */
    override fun accept(it: Boolean) {
        VersionDetailFragment.dismissProgressDialog(fragment)
        // Either limit check returning true stops the save before any upload size update, velvitra
        // record or draft is written.
        if (VersionDetailFragment.checkPayWallLimit(fragment, enmlHolder.element, resourcesHolder.element)) {
            return
        }
        if (VersionDetailFragment.checkSingleNoteLimit(fragment, enmlHolder.element, resourcesHolder.element)) {
            return
        }
        VersionDetailFragment.updateUploadedSize(fragment)

        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3,
                null,
                null,
                "##### VersionDetailFragment saveNote onCreateFinished!! ${VersionDetailFragment.getVelviTraGuid(fragment)}"
            )
        }
        // The new note goes into the notebook of the note (its linked notebook for a linked note).
        val notebookGuid = Global.accountManager().activeOrDefaultAccount.notes().getNotebookGuid(
            fragment.noteGuid,
            fragment.isLinked
        )

        // A velvitra record is written only when the fragment has a velvitra guid; it is
        // fire-and-forget on an io scheduler and does not wait before the draft is saved.
        if (!TextUtils.isEmpty(VersionDetailFragment.getVelviTraGuid(fragment))) {
            VelviTraNoteRepository().saveItem(
                VelviTraNote(
                    tempGuid,
                    notebookGuid,
                    VersionDetailFragment.getVelviTraGuid(fragment),
                    false,
                    0,
                    true
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()

        }

        val title = VersionDetailFragment.getTitleView(fragment).text.toString()
        // tempGuid here is the same guid used in the resource URIs, so the saved draft matches the
        // downloaded resources.
        HistoryDraftSaver().saveDraft(
            title, notebookGuid, tempGuid, VersionDetailFragment.getVelviTraGuid(fragment),
            enmlHolder.element, resourcesHolder.element, NoteSaveCallback(this)
        )
    }

}
