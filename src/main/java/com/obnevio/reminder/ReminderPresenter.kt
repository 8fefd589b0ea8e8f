/*
 * Loads reminder note lists off the main thread and hands the result to a view. loadNotes copies
 * the caller's filter into six due-date filters and wraps them in section helpers. The helpers are
 * NoteListHelper or TagList, chosen by the linked-notebook flag, and the section layout follows
 * the sort option. It then refreshes the combined helper, numbers its groups and emits a
 * LoadResult. On the main thread the result goes to showData or showEmpty, and an error goes to
 * reset. Only one load is held at a time: a new loadNotes disposes the previous one, and
 * unsubscribe disposes the current one.
 */
package com.obnevio.reminder

import android.util.Log
import app.text.getAccountSession
import com.evernote.ui.helper.CursorListBase
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.NoteListHelper
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.TagList
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Consumer
import java.util.Calendar
import java.util.Date

/**
 * Every load outcome is reported to the view given in the constructor; both cursor callbacks are
 * empty, so cursor events start nothing here.
 */
class ReminderPresenter(private val view: ReminderDataView<NoteListHelper>) : CursorListBase.CursorListener {
    /**
     * Carries the combined helper and the completed-section count from the background step to the
     * main-thread consumer; notesHelper is lateinit, so reading it before it is assigned throws.
     */
    class LoadResult {
        var index = 0
        lateinit var notesHelper: NoteListHelper
    }

    /** The load in progress, disposed by [unsubscribe] when the view goes away. */
    private var loading: Disposable? = null

    /**
     * Does nothing before the first loadNotes, because loading is still null; after disposal,
     * neither consumer reaches the view.
     */
    fun unsubscribe() {
        loading?.dispose()
    }

    override fun onCursorChanged(cursor: CursorListBase) {
    }

    override fun onCursorReady(cursor: CursorListBase?) {
    }

    fun loadNotes(displayOptions: ReminderDisplayOptions,
                  noteFilter: NoteFilter,
                  isEnabledLinkedNotebook: Boolean) {
        // Runs the emitter body on the scheduler passed to subscribeOn, and delivers both callbacks on the
        // scheduler passed to observeOn.
        loading?.dispose()
        // Single.create emits one LoadResult through onSuccess; an exception thrown inside the
        // body, for example by refresh, goes to the error consumer instead.
        loading = Single.create<LoadResult>(SingleOnSubscribe<LoadResult> { emitter ->
            val account = getAccountSession("Global.accountManager()", "Global.accountManager().account")

            // upcomingList holds the sections merged into the displayed helper; completedList is
            // only used to work out the completed count.
            val upcomingList = ArrayList<NoteListHelper>()
            val completedList = ArrayList<NoteListHelper>()
            var notesHelper: NoteListHelper

            // Six separate copies let each section take its own date restriction without touching
            // the others or the caller's filter object.
            var overdue: NoteFilter? = null
            var dueDate: NoteFilter? = null
            var upcoming: NoteFilter? = null
            var overdueCompleted: NoteFilter? = null
            var dueDateComplete: NoteFilter? = null
            var upcomingComplete: NoteFilter? = null

            // Filters that could not be cloned stay null
            try {
                overdue = noteFilter.clone()
                dueDate = noteFilter.clone()
                upcoming = noteFilter.clone()
                overdueCompleted = noteFilter.clone()
                dueDateComplete = noteFilter.clone()
                upcomingComplete = noteFilter.clone()

                // now is captured once, so all six filters share the same reference time.
                val now = Date()
                // Without upcoming reminders the range ends at the end of today
                val max = if (displayOptions.showUpcoming) 0L else {
                    // Calendar.getInstance gives the current local time, and only hour, minute and
                    // second are overwritten, so milliseconds keep their current value: at
                    // 14:05:12.345 this yields today 23:59:59.345.
                    val cal = Calendar.getInstance()
                    cal.set(Calendar.HOUR_OF_DAY, 23)
                    cal.set(Calendar.MINUTE, 59)
                    cal.set(Calendar.SECOND, 59)
                    cal.timeInMillis
                }

                overdue!!.setTaskDueDateRange(0L, max, now, displayOptions.showCompleted)

                dueDate!!.setTaskDueDateFilter(now, displayOptions.showCompleted)

                upcoming!!.setTaskDueBefore(now, max, displayOptions.showCompleted)

                // The three completed variants ignore the display options: they always pass true
                // and use 0L as the upper bound.
                overdueCompleted!!.setTaskDueDateRange(0L, 0L, now, true)
                dueDateComplete!!.setTaskDueDateFilter(now, true)
                upcomingComplete!!.setTaskDueBefore(now, 0L, true)

                // With queryType 7, the subscription filter is added to all six copies, not only
                // to the ones that end up used.
                if (noteFilter.queryType == 7) {
                    overdue.addSubscriptionFilter()
                    dueDate.addSubscriptionFilter()
                    upcoming.addSubscriptionFilter()
                    overdueCompleted.addSubscriptionFilter()
                    dueDateComplete.addSubscriptionFilter()
                    upcomingComplete.addSubscriptionFilter()
                }
            } catch (e: CloneNotSupportedException) {
                e.printStackTrace()
                Log.e("createEntityHelper()", e.message ?: "")
            }

            // Both branches build the same section layout and differ only in whether each section
            // is a NoteListHelper or a TagList.
            if (isEnabledLinkedNotebook.not()) {
                // The date-section sort yields two sections, overdue then due date; any other sort
                // yields one notebook-sorted section from the upcoming filter.
                if (NoteListHelper.SortOrder.BY_REMINDER_DATE_SECTIONS == displayOptions.sort) {
                    upcomingList.add(NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_TASK_DUE_DATE_19, overdue))
                    upcomingList.add(NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_TASK_DATE_19, dueDate))
                    // Completed sections are built unless showCompleted and showUpcoming are both
                    // true.
                    if (!displayOptions.showCompleted || !displayOptions.showUpcoming) {
                        completedList.add(NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_TASK_DUE_DATE_19, overdueCompleted))
                        completedList.add(NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_TASK_DATE_19, dueDateComplete))
                    }
                } else {
                    upcomingList.add(NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_REMINDER_NOTEBOOK, upcoming))
                    if (!displayOptions.showCompleted || !displayOptions.showUpcoming) {
                        completedList.add(NoteListHelper(account, 0, NoteListHelper.SortOrder.BY_REMINDER_NOTEBOOK, upcomingComplete))
                    }
                }

                // The last argument is upcomingList.size - 1, which is 1 with date sections and 0
                // with the single notebook section.
                notesHelper = NoteListHelper(account, upcomingList, upcomingList.size - 1)

            } else {
                if (NoteListHelper.SortOrder.BY_REMINDER_DATE_SECTIONS == displayOptions.sort) {
                    upcomingList.add(TagList(account, 0, NoteListHelper.SortOrder.BY_TASK_DUE_DATE_19, overdue))
                    upcomingList.add(TagList(account, 0, NoteListHelper.SortOrder.BY_TASK_DATE_19, dueDate))
                    if (!displayOptions.showCompleted || !displayOptions.showUpcoming) {
                        completedList.add(TagList(account, 0, NoteListHelper.SortOrder.BY_TASK_DUE_DATE_19, overdueCompleted))
                        completedList.add(TagList(account, 0, NoteListHelper.SortOrder.BY_TASK_DATE_19, dueDateComplete))
                    }
                } else {
                    upcomingList.add(TagList(account, 0, NoteListHelper.SortOrder.BY_REMINDER_NOTEBOOK, upcoming))
                    if (!displayOptions.showCompleted || !displayOptions.showUpcoming) {
                        completedList.add(TagList(account, 0, NoteListHelper.SortOrder.BY_REMINDER_NOTEBOOK, upcomingComplete))
                    }
                }

                notesHelper = TagList(account, upcomingList, upcomingList.size - 1)
            }

            // refresh runs on the io thread and must come before groups is read.
            notesHelper.refresh()

            val notebooks = notesHelper.groups
            if (notebooks != null && notebooks.isNotEmpty()) {
                var dataSetIndex = 0
                var rawPosition = 0

                // Each group takes one extra row before the next one: with item counts 3 and 5,
                // group 0 starts at 0 and group 1 at 4, while index is just the ordinal.
                for (notebook in notebooks) {
                    notebook.rawPosition = rawPosition
                    rawPosition += notebook.itemCount + 1
                    notebook.index = dataSetIndex
                    dataSetIndex++
                }
            }

            // Stays 0 when no completed sections were built or the temporary helper reports
            // nothing shared at position 0.
            var indexCompleted = 0
            if (completedList.size > 0) {
                val temp = NoteListHelper(account, completedList, 0)
                if (temp.isSharedAt(0)) {
                    indexCompleted = temp.countSharedChildren()
                }
            }

            emitter.onSuccess(LoadResult().apply {
                this.notesHelper = notesHelper
                index = indexCompleted
            })
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            (it as LoadResult).apply {
                                // A count of zero selects the empty view; the completed count is
                                // passed in both cases.
                                val count = notesHelper.countSharedChildren()
                                if (count > 0) {
                                    view.showData(notesHelper, count, index)
                                } else {
                                    view.showEmpty(index)
                                }
                            }
                        },
                        Consumer {
                            // After logging, the view is reset, so a failed load does not leave a
                            // stale list.
                            Log.e("com.obnevio.reminder.d", "throw error: $it")
                            view.reset()
                        })
    }
}
