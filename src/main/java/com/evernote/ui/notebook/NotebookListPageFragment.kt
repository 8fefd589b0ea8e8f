/*
 * Each page reads its mode, stack name and sort order from its arguments, then builds a ListView
 * whose ArrayAdapter wraps the shared rows list. A refresh runs NotebookQuery on an IO thread,
 * copies the cursor into NotebookViewState rows and swaps them in on the main thread. Whether a
 * row is checked is not stored on the row: it is worked out again from the host's selection mode
 * each time the row is drawn. Edits to the host's search field go through SearchController, and
 * each edit that changes the text starts a new query. onDestroyView cancels any query still
 * running and detaches the watcher.
 */
package com.evernote.ui.notebook

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.evernote.android.room.notebook.NotificationMode
import com.evernote.asynctask.AsyncCallback
import com.evernote.ui.EvernotePageFragment
import com.evernote.ui.notebook.NotebookQuery.NotebookViewState
import com.obnevio.notebook.activity.NotebookActivity
import com.obnevio.voicenote.R
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.core.Logger

/**
 * One page of the notebook screen: the notebooks of its page mode (all, business, or one stack)
 * read through [NotebookQuery], filtered by the host's search field. A tap opens the notebook; while
 * the host picks reminder subscriptions (or offline notebooks) a tap toggles the notebook's subscription (or offline choice).
 */
class NotebookListPageFragment : EvernotePageFragment() {

    /** Set by the host before a refresh that it asked for (pull to refresh). */
    var refreshRequested = false
    /**
     * The value is compared only with PAGE_MODE_BUSINESS and PAGE_MODE_BROWSABLE; any other value,
     * such as the default 0, lists personal notebooks.
     */
    var pageMode = 0
        private set
    /** The counts of the last query; its cursor is already read and closed. */
    var queryResult: NotebookQuery.QueryResult? = null
        private set
    val searchController = SearchController()
    val dialogFactory = NameDialogFactory()

    /**
     * The argument value replaces this default, and the number is handed to NotebookQuery as it
     * is.
     */
    private var sortBy = 1
    private var stackName: String? = null
    private var listView: ListView? = null
    private var adapter: ArrayAdapter<NotebookViewState>? = null
    /**
     * The adapter is built on this very list, so clear and addAll change what it shows;
     * notifyDataSetChanged must follow each change.
     */
    private val rows = ArrayList<NotebookViewState>()
    private var queryDisposable: Disposable? = null

    /**
     * This is null when the page is not nested in a NotebookFragment, and most methods then return
     * without doing anything.
     */
    private val host: NotebookFragment?
        get() = parentFragment as? NotebookFragment

    override val listItemCount: Int
        get() = rows.size

    /**
     * The first visible child gives the height; before layout, or with no rows, the value is 0.
     */
    override val listItemHeight: Int
        get() = listView?.getChildAt(0)?.height ?: 0

    override fun getDialogId(): Int = 3300

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            pageMode = args.getInt(ARG_PAGE_MODE)
            stackName = args.getString(ARG_TITLE)
            sortBy = args.getInt(ARG_SORT_BY, sortBy)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = ListView(inflater.context)
        // Multiple choice lets getView mark several rows at once through setItemChecked, and the
        // activated layout then shows them as checked.
        list.choiceMode = AbsListView.CHOICE_MODE_MULTIPLE
        val rowAdapter = object : ArrayAdapter<NotebookViewState>(inflater.context,
                android.R.layout.simple_list_item_activated_2, android.R.id.text1, rows) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent)
                val row = rows[position]
                view.findViewById<TextView>(android.R.id.text1)!!.text = row.name
                view.findViewById<TextView>(android.R.id.text2)!!.text = row.count.toString()
                // Because the checked state is recomputed on every draw, refreshCounts only has to
                // redraw the rows to follow the host's pending choices.
                list.setItemChecked(position, isChecked(row))
                return view
            }
        }
        list.adapter = rowAdapter
        list.setOnItemClickListener { _, _, position, _ -> onRowClicked(rows[position]) }
        host?.let { list.setOnScrollListener(it) }
        listView = list
        adapter = rowAdapter
        // With no host this attaches nothing, so filterText stays empty and the full list is
        // queried.
        searchController.attach(host?.getSearchEditText())
        refreshData()
        return list
    }

    override fun onDestroyView() {
        // Disposing here stops a late query result from touching rows and the adapter after the
        // view is gone.
        queryDisposable?.dispose()
        searchController.attach(null)
        listView = null
        adapter = null
        super.onDestroyView()
    }

    fun applySortOrder(sort: Int) {
        if (sort != sortBy) {
            sortBy = sort
            refreshData()
        }
    }

    override fun refreshData() {
        refreshWithCallback(null)
    }

    /** Queries the notebooks again; [callback] gets true once the rows are shown. */
    fun refreshWithCallback(callback: AsyncCallback<Boolean>?) {
        // Without a host there is no account, so nothing is queried and the callback is never
        // called.
        val account = host?.account ?: return
        // The filter is read on the main thread before the background work starts.
        val filter = searchController.filterText
        // Only the newest query may deliver: an older one finishing later would otherwise
        // overwrite newer rows, for example after fast typing in the search field.
        queryDisposable?.dispose()
        queryDisposable = Observable.fromCallable { query(NotebookQuery(account), filter) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ (result, states) ->
                    refreshRequested = false
                    queryResult = result
                    rows.clear()
                    rows.addAll(states)
                    adapter?.notifyDataSetChanged()
                    callback?.onResult(null, true)
                }, { error ->
                    Logger.logThrowable(6, null, error, "notebook page query failed")
                    refreshRequested = false
                    // Throwables that are not Exceptions are wrapped, so the callback always
                    // receives an Exception on failure.
                    callback?.onResult(error as? Exception ?: Exception(error), false)
                })
    }

    /** Re-draws the rows, so their checked state follows the host's pending selection. */
    fun refreshCounts() {
        adapter?.notifyDataSetChanged()
    }

    /** Selects the row of [nb] (by guid, else by name); with [open] the notebook opens too. */
    fun selectNotebook(nb: NotebookViewState, open: Boolean): Boolean {
        // When a guid is given, only an equal guid matches; otherwise names match while ignoring
        // case, so the name dialog's "work" finds a row named "Work".
        val index = rows.indexOfFirst {
            if (nb.guid != null) it.guid == nb.guid else it.name != null && it.name.equals(nb.name, ignoreCase = true)
        }
        if (index < 0) return false
        // setSelection only scrolls to the row; checking the row and telling the host happen
        // separately.
        listView?.setSelection(index)
        host?.setSelectedNotebook(rows[index])
        if (open) openNotebook(rows[index])
        return true
    }

    fun selectGuid(guid: String?): Boolean {
        // A null guid never matches, because rows without a guid are skipped.
        val index = rows.indexOfFirst { it.guid != null && it.guid == guid }
        if (index < 0) return false
        listView?.setSelection(index)
        return true
    }

    private fun isChecked(row: NotebookViewState): Boolean {
        val fragment = host ?: return false
        return when (fragment.selectionMode) {
            // A pending choice in the host wins; when it returns null, the row's stored offline
            // flag is used.
            SELECT_STATE_OFFLINE -> fragment.getPendingSelection(row.guid, row.hidden) ?: row.offlineFlag
            // The host's pending mode wins over the stored one, and the row counts as checked for
            // any mode other than NONE.
            SELECT_STATE_SUBSCRIBE -> (fragment.getSubscriptionMode(row.guid) ?: row.syncModeValues) != NotificationMode.NONE
            else -> false
        }
    }

    private fun onRowClicked(row: NotebookViewState) {
        val fragment = host ?: return
        when (fragment.selectionMode) {
            SELECT_STATE_SUBSCRIBE -> {
                // A tap flips the current state: a checked row is deselected, and an unchecked one
                // gets NOTIFICATION.
                if (isChecked(row)) fragment.deselectNotebook(row.guid)
                else fragment.setSubscriptionMode(row.guid, NotificationMode.NOTIFICATION)
                refreshCounts()
            }
            SELECT_STATE_OFFLINE -> {
                // Only a pending choice is recorded in the host, set to the opposite of what the
                // row shows now.
                fragment.setPendingSelection(row.guid, row.hidden, !isChecked(row))
                refreshCounts()
            }
            else -> openNotebook(row)
        }
    }

    /**
     * Opens the notebook's note list (looked up off the UI thread); the notebook picker hands it on
     * to the main screen instead.
     */
    private fun openNotebook(row: NotebookViewState) {
        val fragment = host ?: return
        // Rows without a guid cannot be opened.
        val guid = row.guid ?: return
        Maybe.fromCallable<Intent> { fragment.account.notebooks().getViewNotebookIntent(guid, false) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ intent ->
                    val screen = activity
                    // If the fragment is detached by the time the lookup finishes, activity is
                    // null and nothing opens.
                    if (screen is NotebookActivity) screen.showNotebook(guid, intent) else screen?.startActivity(intent)
                }, { error -> Logger.logThrowable(6, null, error, "could not open notebook") })
    }

    private fun query(query: NotebookQuery, filter: String): Pair<NotebookQuery.QueryResult, List<NotebookViewState>> {
        val result = when {
            // The order of the branches matters: a browsable page goes to queryStacks with the
            // filter, whatever the filter is. A business page uses the filtered query only when
            // there is text. Every other mode gets the personal queries, so mode 0 with filter
            // "re" goes to filterPersonalNotebooks.
            pageMode == PAGE_MODE_BROWSABLE -> query.queryStacks(sortBy, stackName, filter)
            pageMode == PAGE_MODE_BUSINESS && filter.isNotEmpty() -> query.filterBusinessNotebooks(filter, sortBy, false)
            pageMode == PAGE_MODE_BUSINESS -> query.queryBusinessNotebooks(sortBy, false, false, false)
            filter.isNotEmpty() -> query.filterPersonalNotebooks(filter, sortBy)
            else -> query.queryPersonalNotebooks(sortBy, false, false, false)
        }
        val states = ArrayList<NotebookViewState>()
        val cursor = result.cursor
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    states.add(readRow(cursor))
                } while (cursor.moveToNext())
            }
        } finally {
            // The cursor is closed even if readRow throws; the returned result keeps only its
            // counts.
            cursor?.close()
        }
        return result to states
    }

    private fun readRow(cursor: Cursor): NotebookViewState {
        // A column the cursor lacks reads as null for strings and 0 for ints, so a missing column
        // never throws.
        fun string(column: String) = cursor.getColumnIndex(column).takeIf { it >= 0 }?.let { cursor.getString(it) }
        fun int(column: String) = cursor.getColumnIndex(column).takeIf { it >= 0 }?.let { cursor.getInt(it) } ?: 0
        // nb_type 3 marks the row hidden and 2 marks it checkable; any other type sets neither.
        val type = int("nb_type")
        return NotebookViewState().apply {
            name = string("nbname")
            guid = string("guid")
            count = int("ncount")
            stackName = string("stack")
            workspace = string("workspace_guid")
            offlineFlag = int("offline") != 0
            hidden = type == 3
            checkable = type == 2
        }
    }

    /** Filters the page by the text of the host's search field. */
    inner class SearchController : TextWatcher {
        private var field: EditText? = null
        var filterText = ""
            private set

        fun attach(editText: EditText?) {
            // The watcher is removed from the old field before the new one is attached, so it
            // never listens to two fields; attach(null) only detaches.
            field?.removeTextChangedListener(this)
            field = editText
            editText?.addTextChangedListener(this)
        }

        /** Clears an active search; true when there was one. */
        fun exitSearchIfActive(): Boolean {
            if (filterText.isEmpty()) return false
            // With a field attached, setText("") goes through afterTextChanged, which clears the
            // filter and refreshes; without one, both are done here.
            field?.setText("") ?: run { filterText = ""; refreshData() }
            return true
        }

        override fun afterTextChanged(s: Editable?) {
            // The text is trimmed first, so turning "abc" into "abc " does not start a new query.
            val text = s?.toString()?.trim().orEmpty()
            if (text != filterText) {
                filterText = text
                refreshData()
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /** Asks for a notebook's name and selects (opens) the notebook of that name. */
    inner class NameDialogFactory {
        fun createDialog(): Dialog? {
            val context = activity ?: return null
            val field = EditText(context)
            return AlertDialog.Builder(context)
                    .setTitle(R.string.notebooks)
                    .setView(field)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        selectNotebook(NotebookViewState().apply { name = field.text.toString().trim() }, true)
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .create()
        }
    }

    companion object {
        private const val ARG_PAGE_MODE = "PAGE_MODE"
        private const val ARG_TITLE = "TITLE"
        private const val ARG_SORT_BY = "SORT_BY"

        /** The host's selection modes and page modes (see NotebookFragment). */
        private const val SELECT_STATE_OFFLINE = 1
        private const val SELECT_STATE_SUBSCRIBE = 2
        private const val PAGE_MODE_BUSINESS = 1
        private const val PAGE_MODE_BROWSABLE = 3

        @JvmStatic
        fun newInstance(pageMode: Int, title: String?, sortBy: Int) = NotebookListPageFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_PAGE_MODE, pageMode)
                putString(ARG_TITLE, title)
                putInt(ARG_SORT_BY, sortBy)
            }
        }
    }
}
