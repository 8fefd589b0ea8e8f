/*
 * Shows the reminder list screen: a RecyclerView of reminder notes, an empty-state holder and a
 * toolbar title built from hidden and total counts. onViewCreated wires the adapter, builds the
 * NoteFilter from fragment arguments, reads sort and visibility options from preferences and asks
 * a ReminderPresenter to load notes. The ReminderDataView callbacks showData and showEmpty store
 * the counts and refresh the title. showData then hands the NoteListHelper to the adapter, while
 * showEmpty shows the empty holder instead. Row callbacks read columns from the stored
 * NoteListHelper by position, so they depend on showData having run first. Popup choices go
 * through ReminderOptionsConsumer into applyDisplayOptions, which persists them and reloads.
 */
package com.obnevio.reminder

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.asynctask.AsyncCallback
import com.evernote.asynctask.ReminderAsyncTask
import com.evernote.client.analytics.EventTracker2
import com.evernote.publicinterface.broadcast.ContentClass
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.datetimepicker.DateTimePickerActivity
import com.evernote.ui.helper.NoteFilter
import com.evernote.ui.helper.NoteListHelper
import com.evernote.ui.helper.ReminderDisplayOptions
import com.evernote.ui.helper.ReminderOrderPopup
import com.evernote.ui.phone.ActivityRouter
import com.evernote.util.ReminderUtil
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.internal.functions.Functions
import kotlin.NoWhenBranchMatchedException

class ReminderListFragment : EvernoteFragment(), ReminderDataView<NoteListHelper>,
    ReminderItemListener {

    /**
     * adapter, presenter and displayOptions are lateinit and set only in onViewCreated. Reading
     * any of them earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ReminderListAdapter

    private lateinit var presenter: ReminderPresenter

    private lateinit var displayOptions: ReminderDisplayOptions

    /**
     * Null until the first showData. The row callbacks read it with !!, so they require data to
     * have been shown.
     */
    private var noteCursor: NoteListHelper? = null

    /**
     * Last checkbox state per note guid, kept so that a later tap on the same row before the list
     * reloads is judged against this value rather than the done time still in noteCursor.
     * onCancelled removes the entry.
     */
    private val doneStates = HashMap<String, Boolean>()

    /**
     * Set from the IS_LINKED argument and passed to every loadNotes call. When true, onNoteClick
     * adds the notebook extras and onCheckChanged sends the row's notebook guid to the task.
     */
    private var linked = false

    /**
     * Built once from account when the fragment is constructed and configured in onViewCreated.
     * The same instance goes to each loadNotes call and is read by onNoteClick.
     */
    private val filter = NoteFilter(account)
    /**
     * Taken from the host activity's NOTE_STOREURL extra and forwarded to opened notes only when
     * it is not empty.
     */
    private var storeUrl: String? = null

    /**
     * Request code for the date picker that onDateClick starts; onActivityResult branches on it.
     */
    private val dateRequestCode = 4

    /**
     * Counts from the latest showData or showEmpty. formatToolbarText derives the title suffix
     * from them.
     */
    private var hiddenCount = 0
    private var totalCount = 0

    /**
     * Builds the two-part title: the reminders string, then a suffix. The suffix starts as
     * (hiddenCount) and is replaced by the redesign_reminder_title_desc format with totalCount and
     * totalCount - hiddenCount when that difference is positive. Example: total 10 and hidden 3
     * give count 7, so the format receives 10 and 7. Total 0 and hidden 0 give count 0, so the
     * suffix stays (0).
     */
    private fun formatToolbarText(): SpannableStringBuilder {
        val firstText = (mActivity as EvernoteFragmentActivity).getString(R.string.reminders)

        val count = totalCount - hiddenCount

        var secondTextBulder: String = "($hiddenCount)"

        if (count > 0) {
            secondTextBulder =
                (mActivity as EvernoteFragmentActivity).getString(
                    R.string.redesign_reminder_title_desc,
                    totalCount,
                    count
                )
        }

        // The spans below split at firstText.length, so the parts must be joined in this order.
        // The first part gets gray_33 and size_18_sp; the rest gets gray_a6 and size_14_sp.
        val allList = firstText + secondTextBulder

        val firstColor =
            (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_33)
        val secondColor =
            (mActivity as EvernoteFragmentActivity).resources.getColor(R.color.gray_a6)
        val firstTextSize =
            (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_18_sp)
        val secondTextSize =
            (mActivity as EvernoteFragmentActivity).resources.getDimensionPixelSize(R.dimen.size_14_sp)

        // Spans cover [0, firstText.length) and [firstText.length, allList.length). With a
        // 9-character firstText and the suffix (0), they split at index 9 and end at 12.
        val spannableString = SpannableStringBuilder(allList)
        spannableString.setSpan(
            ForegroundColorSpan(firstColor),
            0,
            firstText.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The size spans are inclusive at both ends, so text later inserted at their edges would
        // take the size. The color spans are exclusive and would not extend.
        spannableString.setSpan(
            AbsoluteSizeSpan(firstTextSize),
            0,
            firstText.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(secondColor),
            firstText.length,
            allList.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            AbsoluteSizeSpan(secondTextSize),
            firstText.length,
            allList.length,
            Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )

        return spannableString
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.redesign_fragment_reminder, container, false)
    }


    /**
     * Delegates to showEmpty with a zero total, which also zeroes hiddenCount, so the title suffix
     * becomes (0).
     */
    override fun reset() {
        showEmpty(0)
    }

    /**
     * toString drops the spans, so callers get the plain title text with the same counts the
     * toolbar shows.
     */
    override fun getTitle(): String? {
        return formatToolbarText().toString()
    }

    /**
     * requireView throws IllegalStateException when the fragment has no view. This method and
     * showEmpty can therefore only run while the view exists.
     */
    private fun setEmptyListVisible(visible: Boolean) {
        val emptyListHolder = requireView().findViewById<LinearLayout>(R.id.empty_list_holder)!!
        emptyListHolder.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Counts are stored before refreshSyncUi so the title reflects them. The empty holder then
     * shows the image and title and hides the icon and text. The image and title text are set to
     * the empty-reminder resources.
     */
    override fun showEmpty(totalCount: Int) {
        hiddenCount = 0
        this.totalCount = totalCount
        refreshSyncUi()
        setEmptyListVisible(true)

        (requireView().findViewById<TextView>(R.id.empty_list_icon)!!).visibility = View.GONE
        (requireView().findViewById<ImageView>(R.id.empty_list_image_view)!!).visibility = View.VISIBLE
        (requireView().findViewById<TextView>(R.id.empty_list_title)!!).visibility = View.VISIBLE
        (requireView().findViewById<TextView>(R.id.empty_list_text)!!).visibility = View.GONE

        (requireView().findViewById<ImageView>(R.id.empty_list_image_view)!!).setImageResource(
            R.drawable.redesign_shortcut_empty
        )

        (requireView().findViewById<TextView>(R.id.empty_list_title)!!).text =
            getString(R.string.redesign_empty_reminder)
    }

    /**
     * Builds the note-opening intent from the row at position and starts it with request code
     * 2101, which onActivityResult answers by reloading. Negative positions are ignored. Any
     * exception, including a NullPointerException while noteCursor is still null, is only logged.
     */
    override fun onNoteClick(position: Int, view: View) {
        try {
            if (position < 0) {
                return
            }

            // The content class comes from column 16. When that parses to empty, it falls back to
            // column 33 through fromPenultimate.
            var cls = ContentClass.fromString(noteCursor!!.getString(position, 16))
            if (cls.isEmpty()) {
                cls = ContentClass.fromPenultimate(noteCursor!!.getString(position, 33))
            }

            val intent = Intent()
            // Column 0 is sent as the note guid and column 1 as the title. Column 25, read via
            // getInt3, is sent as the restrictions.
            intent.putExtra("note_guid", noteCursor!!.getString(position, 0))
            intent.putExtra("NOTE_TYPE", 4)
            val noteTitle = noteCursor!!.getString(position, 1)
            intent.putExtra("NAME", noteTitle)
            intent.putExtra(
                "NOTE_RESTRICTIONS",
                noteCursor!!.getInt3(position, 25)
            )
            if (!TextUtils.isEmpty(storeUrl)) {
                intent.putExtra("NOTE_STOREURL", storeUrl)
            }

            // Is this note in a business notebook?
            val linkedBarMode = (filter != null
                    && filter.queryType == 15)
            intent.putExtra("ACTION_CAUSE", 0)
            // Notebook extras are added when the fragment is linked or the filter's queryType is
            // 15. IS_BUSINESS_NB and the business view event are added only in the second case.
            if (linked || linkedBarMode) {
                intent.putExtra("LINKED_NB", noteCursor!!.getNotebookGuid(position))
                intent.putExtra(
                    "LINKED_NB_RESTRICTIONS",
                    noteCursor!!.getBaseOffset(position)
                )
                if (linkedBarMode) {
                    intent.putExtra(
                        "IS_BUSINESS_NB",
                        linkedBarMode
                    )
                    // Log business note view
                    EventTracker2.trackEvent("internal_android_show", "/businessNoteView", "", 0L)
                }
            }
            cls.putInIntent(intent)

            intent.setClass(mActivity, ActivityRouter.getNoteActivity())
            startActivityForResult(intent, 2101)

            // A non-empty filter guid tags the click as note_search; otherwise it is tagged as
            // note.
            if (filter != null && !TextUtils.isEmpty(filter.guid)) {
                // from search
                EventTracker2.trackEvent(
                    "internal_android_click",
                    mActivity::class.java.simpleName,
                    "note_search",
                    0L
                )
            } else {
                // tap on note from notes list
                EventTracker2.trackEvent(
                    "internal_android_click",
                    mActivity::class.java.simpleName,
                    "note",
                    0L
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, "handleNoteClick()::error= $e")
        }
    }

    /**
     * Stores the counts, refreshes the title and hides the empty holder. It then keeps data as
     * noteCursor before handing it to the adapter, so row callbacks and the adapter index the same
     * result. The zero defaults declared on ReminderDataView still apply to callers of this
     * override.
     */
    override fun showData(data: NoteListHelper, hiddenCount: Int, totalCount: Int) {
        this.hiddenCount = hiddenCount
        this.totalCount = totalCount
        refreshSyncUi()
        setEmptyListVisible(false)

        noteCursor = data
        adapter.load(data)
    }

    override fun getFragmentName() = TAG

    /**
     * Request code 4 comes from onDateClick, and 2101 from onNoteClick. Returning from a note
     * reloads the list with the current options, filter and linked flag. Any other code goes to
     * the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == dateRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                val date = data!!.getLongExtra(
                    "EXTRA_RESULT_DATE",
                    0
                )
            }
        } else if (requestCode == 2101) {
            presenter.loadNotes(displayOptions, filter, linked)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onDestroy() {
        // presenter is lateinit, so the call is skipped when onDestroy comes before
        // onViewCreated.
        if (this::presenter.isInitialized) {
            presenter.unsubscribe()
        }
        super.onDestroy()
    }

    /**
     * Order matters here. The adapter is attached before loadNotes because showData passes results
     * to it. displayOptions and filter are complete before the first load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.reminder_toolbar)!!
        setToolbar2(toolbar)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.reminder_list)!!
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        adapter = ReminderListAdapter(mActivity, this)
        recyclerView.adapter = adapter

        // isBusiness is cleared before any arguments are applied.
        filter.isBusiness = false

        // See if there is a filter
        val extras = arguments
        // Without arguments, the filter keeps only the cleared isBusiness flag, and linked stays
        // false.
        if (extras != null) {
            linked = extras.getBoolean("IS_LINKED")
            val guid = extras.getString("KEY")
            val savedSearchName = extras.getString("NAME")
            val isLinkedNotebookSearch =
                !TextUtils.isEmpty(extras.getString("LINKED_NB"))
            val shortcutsEnabled = !TextUtils.isEmpty(guid)
            val contentClasses = ContentClass.listFromBundle(extras)
            filter.setContentClasses(contentClasses)
            filter.setExtraClause(extras.getString("LOCATION_FILTER"))

            // Query setup runs when KEY or NAME is non-empty or FILTER_BY is present; a missing
            // FILTER_BY reads as 0 from getInt. An empty LINKED_NB selects setQueryMode, and in
            // that branch isLinkedNotebookSearch is false because it tests the same extra.
            // Otherwise setTarget receives the linked notebook.
            if (shortcutsEnabled || !TextUtils.isEmpty(savedSearchName) || extras.containsKey("FILTER_BY")) {
                val mode = extras.getInt("FILTER_BY")
                if (TextUtils.isEmpty(extras.getString("LINKED_NB"))) {
                    filter.setQueryMode(
                        mode,
                        guid,
                        isLinkedNotebookSearch
                    )
                } else {
                    filter.setTarget(
                        mode,
                        guid,
                        extras.getString("LINKED_NB")
                    )
                }
            }
        }

        // Read under the key NoteListFragmentREMINDER with BY_REMINDER_NOTEBOOK as the default.
        // applyDisplayOptions saves under the same key, so a change persists to the next view.
        val sortOrder = NoteListHelper.SortOrder.load("NoteListFragmentREMINDER",
            NoteListHelper.SortOrder.BY_REMINDER_NOTEBOOK
        )

        // The false flags from the constructor do not survive. The copy keeps the sort and
        // replaces both flags with the saved upcoming and completed preferences, each defaulting
        // to true.
        displayOptions = ReminderDisplayOptions(sortOrder, false, false)
        val pref = Prefs.getAppPrefs(mActivity)
        displayOptions = displayOptions.copy(
                sort = displayOptions.sort,
                showUpcoming = pref.getBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", true),
                showCompleted = pref.getBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", true))

        // Created after displayOptions so the first load uses the saved options. onDestroy
        // unsubscribes it.
        presenter = ReminderPresenter(this)
        presenter.loadNotes(displayOptions, filter, linked)

        // storeUrl is read from the host activity's intent after the first load and is used only
        // when a note is opened.
        val intent = (mActivity as EvernoteFragmentActivity).intent
        val intentExtras = intent.extras
        if (intent.hasExtra("NOTE_STOREURL")) {
            storeUrl = intent.getStringExtra("NOTE_STOREURL")
        }

    }

    /**
     * Rebuilds the spanned title from the current counts and sets it on the toolbar. showData and
     * showEmpty call this after updating the counts.
     */
    override fun refreshSyncUi() {
        val title = formatToolbarText()
        val toolbar = toolbar
        toolbar.title = title
    }

    /**
     * The more item opens ReminderOrderPopup seeded with the current displayOptions. Errors are
     * replaced by an empty stream, so a failed popup just completes. Each emitted options value
     * goes to ReminderOptionsConsumer, which applies it to this fragment.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_reminder_icon_more -> {
                val toolbar = toolbar
                val options = ReminderOrderPopup.observeOptions(toolbar, displayOptions)
                options.onErrorResumeNext(Observable.empty()).subscribe(
                    ReminderOptionsConsumer(this),
                    Functions.ON_ERROR_MISSING,
                    Functions.EMPTY_ACTION,
                    Functions.emptyConsumer()
                )

                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Opens the date picker with the row's column 20 value as EXTRA_DATE. A value of 0 is logged
     * as set_date and any other value as change_date. The result returns under dateRequestCode.
     */
    override fun onDateClick(view: View, position: Int) {
        val intent = Intent(mActivity, DateTimePickerActivity::class.java)
        val date = noteCursor!!.getLong(position, 20)
        intent.putExtra("EXTRA_DATE", date)

        val guid = noteCursor!!.getString(position, 0)
        val logData = if (date == 0L)
            "set_date"
        else
            "change_date"
        EventTracker2.trackEvent("reminder", "reminder_action", logData, 0L)
        startActivityForResult(intent, dateRequestCode)
    }

    /**
     * Chooses between marking done and marking undone, runs ReminderAsyncTask, and reports the
     * outcome with a toast. doneTime starts from column 21; when it ends up 0 markDone runs,
     * otherwise markUndone.
     */
    override fun onCheckChanged(view: View, position: Int, isChecked: Boolean) {
        EventTracker2.trackEvent("reminder", "reminder_action", "mark_done", 0L)

        var doneTime = noteCursor!!.getLong(position, 21)
        val guid = noteCursor!!.getString(position, 0)
        var linkedNoteGuid: String? = null
        if (linked) {
            linkedNoteGuid = noteCursor!!.getNotebookGuid(position)
        }

        // Toggle
        if (!TextUtils.isEmpty(guid)) {
            // A remembered state overrides the cursor only when it differs from the new one.
            // Trace: with cursor doneTime 0, the first check finds no entry, so markDone runs and
            // true is stored. Unchecking before a reload finds true != false and sets doneTime 1,
            // so markUndone runs. Checking again sets 0 and markDone runs. An equal repeat keeps
            // the cursor value, and an empty guid skips the map.
            val isCheckedPrev = doneStates[guid]
            if (isCheckedPrev != null) {
                if (isChecked != isCheckedPrev) {
                    doneTime = if (!isChecked) 1 else 0
                }
            }
            // Retain the state
            doneStates[guid] = isChecked
        }

        try {
            // Called with true before the task starts. The callbacks and the outer catch call it
            // with false, except when a callback returns early because the fragment is detached.
            onWindowFocusChanged(true)

            // The callback captures doneTime, so the done or undone toast matches whichever of
            // markDone or markUndone was chosen below.
            val task = ReminderAsyncTask(Evernote.getAppContext(), account, guid, linkedNoteGuid, object : AsyncCallback<Any> {

                override fun onResult(e: Exception?, data: Any?) {
                    try {
                        if (!isAttachedToActivity) {
                            return  // No longer attached to an activity
                        }
                        onWindowFocusChanged(false)
                        if (e != null) {
                            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                        } else {
                            if (doneTime == 0L) {
                                ToastUtils.showToast(R.string.reminder_done, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                            } else {
                                ToastUtils.showToast(R.string.reminder_undone, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                            }
                            // Start the reminder service
                            Evernote.getAppContext()
                            ReminderUtil.startReminderService()
                        }
                    } catch (e2: Exception) {
                        onWindowFocusChanged(false)
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                    }

                }

                override fun onCancelled() {
                    try {
                        // Cancellation drops the remembered state for guid even when the fragment
                        // is detached. The next tap on this row is then decided from the cursor's
                        // done time again.
                        doneStates!!.remove(guid)
                        if (!isAttachedToActivity) {
                            return  // No longer attached to an activity
                        }
                        onWindowFocusChanged(false)
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                    } catch (e: Exception) {
                        onWindowFocusChanged(false)
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
                    }

                }
            })
            if (doneTime == 0L) {
                task.markDone(true, true)
                EventTracker2.trackEvent("internal_android_click", "NoteListFragment", "done_reminder", 0L)
            } else {
                task.markUndone(true, true)
                EventTracker2.trackEvent("internal_android_click", "NoteListFragment", "undone_reminder", 0L)
            }

        } catch (e: Exception) {
            onWindowFocusChanged(false)
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG, Gravity.NO_GRAVITY)
        }

    }

    override fun getMenuResId(): Int {
        return R.menu.redesign_menu_reminder
    }

    override fun getDialogId(): Int {
        return 0
    }

    companion object {

        /**
         * Used as the log tag and as the fragment name.
         */
        private val TAG = ReminderListFragment::class.java.name

        /**
         * Compares the new options against fragment.displayOptions, which is overwritten only at
         * the end, so every comparison sees the old values. A changed sort is tracked, saved under
         * NoteListFragmentREMINDER and broadcast, and so is a changed upcoming flag. The completed
         * flag is tracked, stored and broadcast on every call. onViewCreated must have run first,
         * since displayOptions and presenter are lateinit.
         */
        @JvmStatic
        fun applyDisplayOptions(
            fragment: ReminderListFragment,
            reminderDisplayOptions: ReminderDisplayOptions
        ) {
            val sortOrder = reminderDisplayOptions.sort
            if (fragment.displayOptions.sort != sortOrder) {
                // Only ordinals 8 and 9 have an event. Any other changed sort order throws
                // NoWhenBranchMatchedException before anything is saved or reloaded.
                when (sortOrder.ordinal) {
                    8 -> EventTracker2.trackEvent(
                        "reminder",
                        "reminder_organization", "sort_date_on", 0L
                    )

                    9 -> EventTracker2.trackEvent(
                        "reminder",
                        "reminder_organization", "sort_date_off", 0L
                    )

                    else -> throw NoWhenBranchMatchedException()
                }
                NoteListHelper.SortOrder.save("NoteListFragmentREMINDER", sortOrder)
                ReminderUtil.sendViewOrderChangedBroadcast(Evernote.getAppContext())
            }
            if (reminderDisplayOptions.showUpcoming != fragment.displayOptions.showUpcoming) {

                if (reminderDisplayOptions.showUpcoming) {
                    EventTracker2.trackEvent("reminder", "reminder_organization", "sort_upcoming_on", 0L)
                } else {
                    EventTracker2.trackEvent("reminder", "reminder_organization", "sort_upcoming_off", 0L)
                }

                val prefs = Prefs.getAppPrefs(fragment.mActivity)
                prefs.edit().putBoolean("NoteListFragmentSHOW_UPCOMING_REMINDERS", reminderDisplayOptions.showUpcoming).apply()
                ReminderUtil.sendViewOrderChangedBroadcast(Evernote.getAppContext())
            }
            if (reminderDisplayOptions.showCompleted) {
                EventTracker2.trackEvent("reminder", "reminder_organization", "sort_completed_on", 0L)
            } else {
                EventTracker2.trackEvent("reminder", "reminder_organization", "sort_completed_off", 0L)
            }
            val prefs = Prefs.getAppPrefs(fragment.mActivity)
            prefs.edit()
                .putBoolean("NoteListFragmentSHOW_COMPLETED_REMINDERS", reminderDisplayOptions.showCompleted).apply()
            ReminderUtil.sendViewOrderChangedBroadcast(Evernote.getAppContext())

            fragment.displayOptions = reminderDisplayOptions
            // Reloads with the new options and the fragment's current filter and linked flag.
            fragment.presenter.loadNotes(reminderDisplayOptions, fragment.filter, fragment.linked)
        }
    }

}
