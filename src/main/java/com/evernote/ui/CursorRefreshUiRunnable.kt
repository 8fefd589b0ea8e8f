/*
 * Main-thread half of a full cursor refresh. On a notebook sync error it shows dialog 2135.
 * Otherwise it refreshes business state and a just-joined toast for the fragment's intent, then
 * installs the new helper in place of the old one and redraws the list. The helper was built on
 * another thread, so it is released instead when the fragment has since been destroyed or
 * detached.
 */
package com.evernote.ui

import android.view.View
import com.evernote.ui.helper.NoteListHelper

class CursorRefreshUiRunnable(
    private val task: CursorRefreshTask, private val notebookSyncError: Boolean,
    private val helper: NoteListHelper?,
) : Runnable {
    override fun run() {
        if (notebookSyncError) {
            // On a sync error it releases the helper and returns.
            helper?.releaseResources()
            task.handler.fragment.betterShowDialog(2135)
            return
        }

        val fragment = task.handler.fragment
        // Business state is refreshed only for a notebook list or an active filter, and only when
        // an intent name is set.
        if (fragment.intentName != null) {
            if (fragment.isNotebookList || fragment.hasActiveFilter()) {
                NoteListFragment.refreshBusinessState(
                    task.handler.fragment,
                    task.handler.fragment.intentName,
                    task.handler.fragment.wasBusinessAccount
                )
            }

            val intentName = task.handler.fragment.intentName
            val intent = task.handler.fragment.fragmentIntent
            if (intent != null) {
                // The toast is scheduled 1000 ms later. The extra is removed right after, so a
                // later refresh against the same intent does not schedule it again.
                if (intent.getBooleanExtra("EXTRA_JUST_JOINED", false) &&
                    task.handler.fragment.isNotebookList
                ) {
                    task.handler.fragment.mainHandler.postDelayed(
                        JoinedNotebookToastTask(
                            task.handler.fragment,
                            intentName
                        ),
                        1000
                    )
                    intent.removeExtra("EXTRA_JUST_JOINED")
                }
            }
        }

        val fragment2 = task.handler.fragment
        // The fragment may have been destroyed or detached while the helper was being built on the
        // background thread.
        if (!fragment2.isDestroyed && fragment2.isAttachedToActivity) {
            fragment2.mActivity.closeContextMenu()

            // The adapter is rebuilt around the new helper first; only then is the old helper in
            // noteAdapter released and replaced.
            fragment2.createAdapter(helper, false)

            if (fragment2.noteAdapter != null) {
                NoteListFragment.LOG5.debug("MSG_REFRESH_CURSOR cleaning existing entity helper", null)
                fragment2.noteAdapter!!.releaseResources()
            }

            fragment2.setNoteAdapter(helper)
            fragment2.updateNoteList()
            // the list's refresh (100) finds the selected notes again in the new helper
            fragment2.mainHandler.sendEmptyMessage(100)

            fragment2.launchVoiceNoteEntry()

            // A notebook list reloads its note count; other lists hide the empty layout, if one
            // exists.
            if (fragment2.isNotebookList) {
                fragment2.loadNoteCount()
            } else {
                fragment2.emptyLayout?.let {
                    it.visibility = View.GONE
                }
            }

            // task.refresh is the refresh message's arg2 == 1 flag, passed on through
            // CursorRefreshTask.
            NoteListFragment.animateListIn(fragment2, task.refresh)

            // Message 7 makes the handler call requestRefresh(true).
            fragment2.mainHandler.sendEmptyMessage(7)
        } else {
            NoteListFragment.LOG5.debug(
                "MSG_REFRESH_CURSOR -- after getting helper, mbExited was true or fragment wasn't attached, so cleaning helper and returning",
                null
            )
            helper!!.releaseResources()
        }
    }
}
