/*
 * Dispatches the note list's messages on the given looper: sort and view-option changes, cursor
 * clears and refreshes, reminder toggles, list refreshes, chunk fetches, and reminder sync or
 * refresh. Slow work runs on new threads (SortCriteriaTask, ViewOptionsTask, CursorRefreshTask,
 * FetchNextThread, ReminderRefreshTask), which post their results back through the fragment's main
 * handler. Several cases first drop queued copies of related messages, so the newest request wins.
 * Refresh and reminder work is put off while a drag sort is on or writes are pending (loadCounter
 * above zero). Messages arriving while the fragment is destroyed or detached are dropped, except
 * that a refresh request leaves its position behind.
 */
package com.evernote.ui

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import app.text.startSyncService
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.client.NotebookPreferences
import com.evernote.client.analytics.EventTracker2
import com.evernote.ui.helper.NoteListHelper
import com.evernote.util.AppLocator
import kotlin.math.min

/**
 * fragment is shared with every background task started here; they reach it through
 * handler.fragment.
 */
class MainHandler(val fragment: NoteListFragment, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        if (fragment.isDestroyed || !fragment.isAttachedToActivity) {
            // keep the lowest requested position for a later cursor refresh
            if (msg.what == 5) {
                // Keeps the smallest requested position, with -1 meaning none. Pending -1 with
                // arg1 12 gives 12; a later arg1 -1 keeps 12; a later arg1 4 gives 4.
                fragment.pendingListPosition = when (fragment.pendingListPosition) {
                    -1 -> msg.arg1
                    else -> when (msg.arg1) {
                        -1 -> fragment.pendingListPosition
                        else -> min(fragment.pendingListPosition, msg.arg1)
                    }
                }
                // Only the latest request counts here: arg2 1 sets filterChanged, and any other
                // value clears it.
                fragment.filterChanged = msg.arg2 == 1
            }
            return
        }

        when (msg.what) {
            // change sort criteria
            2 -> {
                NoteListFragment.LOG5.info("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=${fragment.sortOrder}", null)
                fragment.onWindowFocusChanged(true)
                fragment.hasHeader = false
                // The helper is rebuilt on a new thread. SortCriteriaUiRunnable later calls
                // onWindowFocusChanged(false), pairing with the true passed above.
                Thread(SortCriteriaTask(this)).start()
                EventTracker2.trackEvent(
                    "internal_android_view_opts", "NoteListFragment",
                    "changeListSort" + fragment.sortOrder, 0
                )
            }
            // change view options
            3 -> {
                NoteListFragment.LOG5.info("MSG_CHANGE_VIEW_OPTIONS::mCurrentViewOptions=${fragment.viewOptions}", null)
                fragment.hasHeader = false
                Thread(ViewOptionsTask(this)).start()
                EventTracker2.trackEvent(
                    "internal_android_view_opts", "NoteListFragment",
                    "changeListSort" + fragment.sortOrder, 0
                )
            }
            // clear cursor
            6 -> {
                if (!fragment.isDestroyed) {
                    // Without a list adapter there is nothing to clear.
                    val adapter = fragment.noteListAdapter ?: return
                    // A NullPointerException while clearing is logged, and the rest of the message
                    // is skipped.
                    try {
                        // null cursor
                        adapter.setDataHelper(null)
                        fragment.getNoteCount()
                        fragment.setFloatingHeaderVisibility(View.GONE)
                    } catch (e: NullPointerException) {
                        NoteListFragment.LOG5.error("MSG_CLEAR_CURSOR::", e)
                    }
                }
            }
            7 -> {
                // This is the message that AccountCountTask and CursorRefreshUiRunnable send after
                // deletion becomes possible or a new helper is installed.
                fragment.requestRefresh(true)
            }
            // refresh cursor
            5 -> {
                refreshCursor(msg)
            }
            // toggle reminders, then refresh the cursor unless the current helper could be reused
            8 -> {
                // Drops queued cursor refreshes, list refreshes, chunk fetches and further
                // toggles, since this message ends in either an in-place regroup or a cursor
                // refresh of its own.
                fragment.mainHandler.removeMessages(5)
                fragment.mainHandler.removeMessages(100)
                fragment.mainHandler.removeMessages(101)
                fragment.mainHandler.removeMessages(8)
                fragment.hasHeader = false
                val toggleOnly = fragment.reminderToggleRequested
                if (toggleOnly) {
                    // collapse is the opposite of the current hideReminders, so each toggle flips
                    // it. The Boolean from detachSharedChildren or reattachSharedChildren decides
                    // whether the in-place path succeeded.
                    val collapse = !fragment.hideReminders
                    val toggled: Boolean
                    val noteAdapter = fragment.noteAdapter
                    if (noteAdapter != null && toggleOnly) {
                        NoteListFragment.LOG5.debug("only toggling reminders, not re-making entity helpers", null)
                        toggled = if (collapse) {
                            if (noteAdapter.detachSharedChildren()) {
                                EventTracker2.trackEvent(
                                    "reminder", "reminder_organization", "collapse_header", 0
                                )
                                true
                            } else {
                                false
                            }
                        } else {
                            noteAdapter.reattachSharedChildren()
                        }
                        if (toggled) {
                            noteAdapter.regroup()
                            // For example, 2 upcoming plus 0 completed gives 2, so the header
                            // group is added and an expand logs the count 2.
                            val reminderCount = fragment.upcomingReminderCount + fragment.completedReminderCount
                            if (reminderCount > 0) {
                                noteAdapter.addHeaderGroup()
                            }
                            if (!collapse) {
                                EventTracker2.trackEvent(
                                    "reminder", "reminder_organization", "expand_header", reminderCount.toLong()
                                )
                            }
                        } else {
                            NoteListFragment.LOG5.debug("unable to toggle reminders, re-making entity helper...", null)
                        }
                    } else {
                        toggled = false
                    }
                    // The new state is stored even when the in-place toggle failed. With a
                    // filterId of 0 or more it is stored per notebook; otherwise in the shared
                    // preference.
                    fragment.hideReminders = collapse
                    if (fragment.filterId > -1) {
                        NotebookPreferences.getInstance().setNotebookExpanded(fragment.filterId, fragment.hideReminders)
                    } else {
                        Prefs.getPreferences(fragment.mActivity).edit()
                            .putBoolean("NoteListFragmentHIDE_REMINDERS", fragment.hideReminders)
                            .apply()
                    }
                    // On success the adapter is rebuilt around the same helper and the message
                    // ends. Otherwise a cursor refresh follows, using this message's arg1 as its
                    // mode.
                    if (toggled) {
                        fragment.createAdapter(fragment.noteAdapter, false)
                        return
                    }
                }
                fragment.reminderToggleRequested = false
                refreshCursor(msg)
            }
            // refresh the list
            100 -> {
                NoteListFragment.LOG5.info("MSG_REFRESH::mbExited=${fragment.isDestroyed} mbPaused=${fragment.isEditing}", null)
                // A list refresh needs a list adapter.
                val adapter = fragment.noteListAdapter ?: return
                // While editing, the refresh is skipped and isLoadingMore is set. The flag is
                // cleared by the next refresh that runs.
                if (fragment.isEditing) {
                    fragment.isLoadingMore = true
                    return
                }
                fragment.isLoadingMore = false
                // Later copies of this message already queued are dropped, since this run covers
                // them.
                fragment.mainHandler.removeMessages(100)
                // arg1 1 rebuilds the adapter around the current helper; any other value only
                // notifies the adapter and recounts notes.
                if (msg.arg1 == 1) {
                    fragment.createAdapter(fragment.noteAdapter, false)
                } else {
                    adapter.notifyDataSetChanged()
                    // grab the note count
                    fragment.getNoteCount()
                }

                fragment.updateNoteList()

                // Selection is restored from the multi-select notes first, then from the reminder
                // selections, and only otherwise from the single selected position and guid.
                if (fragment.selectedNotes.size > 0) {
                    for (i in fragment.selectedNotes.entries) {
                        fragment.restoreSelection(fragment.noteAdapter, i.key, i.value)
                    }
                } else if (fragment.multiSelectReminderMap.size > 0) {
                    for (i in fragment.multiSelectReminderMap.entries) {
                        fragment.restoreSelection(fragment.noteAdapter, i.key, i.value)
                    }
                } else {
                    fragment.restoreSelection(
                        fragment.noteAdapter,
                        fragment.selectedPosition,
                        fragment.selectedGuid
                    )
                }

                if (fragment.isNotebookList) {
                    fragment.loadNoteCount()
                }
            }
            // fetch the next chunk
            101 -> {
                NoteListFragment.LOG5.debug("FETCH_NEXT::mbExited=${fragment.isDestroyed} arg1${msg.arg1}", null)
                // The helper to fetch from travels in msg.obj. FetchNextThread works off this
                // thread and ignores a null helper.
                val threadCopy = msg.obj as NoteListHelper?
                FetchNextThread(this, threadCopy).start()
            }
            // sync reminders
            10 -> {
                // Queued copies are dropped; while a drag sort or pending writes remain, the sync
                // is retried every 1000 ms until both clear.
                removeMessages(10)
                if (fragment.isDragSortEnabled || fragment.loadCounter > 0) {
                    sendEmptyMessageDelayed(10, 1000)
                } else {
                    startSyncService(
                        MainHandler::class.java, StringBuilder("Sync reminders,"),
                        Evernote.getAppContext(), null
                    )
                }
            }
            // refresh reminders
            9 -> {
                fragment.mainHandler.removeMessages(9)
                // arg1 2 asks ReminderApplyRunnable to also call refreshForAccount after applying
                // the new reminders.
                val refresh = msg.arg1 == 2
                // The same wait as for sync, but retried every 500 ms; the reason is logged only
                // when bulkReminderEnabled is set.
                if (fragment.isDragSortEnabled || fragment.loadCounter > 0) {
                    if (NoteListFragment.bulkReminderEnabled) {
                        NoteListFragment.LOG5.debug(
                            "delaying reminders refresh because ${if (fragment.isDragSortEnabled) "drag in progress" else ""} - writes pending: ${fragment.loadCounter}",
                            null
                        )
                    }
                    fragment.mainHandler.sendEmptyMessageDelayed(
                        9,
                        500
                    )
                } else {
                    Thread(ReminderRefreshTask(this, refresh)).start()
                }
            }
        }
    }

    /**
     * Shared by message 5 and the fallback of message 8. msg.arg1 picks the mode, and msg.arg2 ==
     * 1 asks for the list to animate in.
     */
    private fun refreshCursor(msg: Message) {
        NoteListFragment.LOG5.info("MSG_REFRESH_CURSOR::mbExited=${fragment.isDestroyed} arg1${msg.arg1}", null)
        // Nothing is refreshed while no account is logged in.
        if (!AppLocator.accountManager().isLoggedIn()) {
            NoteListFragment.LOG5.debug("MSG_REFRESH_CURSOR: user not logged in", null)
            return
        }

        // A set isResumed flag makes this call hand off to reloadFragment with 1000 and clear the
        // flag, so a later refresh goes on.
        if (fragment.isResumed) {
            NoteListFragment.LOG5.debug("MSG_REFRESH_CURSOR: isDelayInit delaying refresh", null)
            NoteListFragment.reloadFragment(fragment, 0, 1000)
            fragment.isResumed = false
            return
        }

        // Queued list refreshes and chunk fetches are dropped, so they do not run again after this
        // refresh.
        fragment.mainHandler.removeMessages(100)
        fragment.mainHandler.removeMessages(101)

        // Clears the position kept while the fragment was destroyed or detached.
        fragment.pendingListPosition = -1
        val mode = msg.arg1
        // During a drag sort or pending writes, the refresh is handed to reloadFragment with 500
        // instead.
        if (fragment.isDragSortEnabled || fragment.loadCounter > 0) {
            NoteListFragment.LOG5.debug(
                "MSG_REFRESH_CURSOR: delaying refresh because ${if (fragment.isDragSortEnabled) "drag in progress" else ""} - writes pending: ${fragment.loadCounter}",
                null
            )
            NoteListFragment.reloadFragment(fragment, 0, 500)
            return
        }

        fragment.hasHeader = false

        val animateListIn = msg.arg2 == 1

        // Any mode other than 0, 1 or 2 stops after the resets above.
        if (mode == 1) {
            // reuse the current helper
            fragment.createAdapter(fragment.noteAdapter, false)
            fragment.launchVoiceNoteEntry()
        } else if (mode == 2) {
            // reuse the current helper and animate the list
            fragment.createAdapter(fragment.noteAdapter, true)
            NoteListFragment.animateListIn(fragment, animateListIn)

            fragment.launchVoiceNoteEntry()
        } else if (mode == 0) {
            // build a new helper on a background thread
            NoteListFragment.LOG5.debug("MSG_REFRESH_CURSOR: NEW_CURSOR", null)
            // animateListIn reaches CursorRefreshUiRunnable as task.refresh.
            Thread(CursorRefreshTask(this, animateListIn)).start()
        }
    }
}
