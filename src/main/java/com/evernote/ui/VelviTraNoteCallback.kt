/*
 * Request listener whose onStart looks up the total user count for the note header's guid. The
 * lookup runs on the io scheduler and its result is handled on the main thread. A negative count
 * or a failure sends the title sync and clears needsSync. A count of zero or more sets needsSync,
 * stores the count and refreshes the fragment's sync UI. onError does nothing.
 */
package com.evernote.ui

import app.db.repo.VelviTraNoteRepository as VelviTraNoteHelper
import e.s.q.listener.RequestListener
import e.s.q.error.ErrorHandler.ApiException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers

internal class VelviTraNoteCallback(private val headerViewHolder: NoteHeaderView.TitleConsumer) : RequestListener {

    override fun onStart() {
        val guid = headerViewHolder.noteHeaderView.noteGuid
        val src = VelviTraNoteHelper().getTotalUserCount(guid)
        // onErrorReturnItem turns a failed lookup into -1, so it takes the same path as a negative
        // count.
        src.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturnItem(-1).subscribe(Consumer<Int> { integer ->
            if (integer < 0) {
                NoteHeaderView.sendNoteTitleSync(headerViewHolder.noteHeaderView)
                headerViewHolder.noteHeaderView.needsSync = false
            } else {
                headerViewHolder.noteHeaderView.needsSync = true
                headerViewHolder.noteHeaderView.sharedMemberCount = integer
                headerViewHolder.noteHeaderView.fragment.refreshSyncUi()
            }
        }, Consumer<Throwable> {
            NoteHeaderView.sendNoteTitleSync(headerViewHolder.noteHeaderView)
            headerViewHolder.noteHeaderView.needsSync = false
        }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    override fun onError(exception: ApiException) {

    }
}
