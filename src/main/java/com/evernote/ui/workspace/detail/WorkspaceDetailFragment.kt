/*
 * Connects a workspace page's view model to its views. onCreate gets the model and seeds the sort
 * order. onStart subscribes to the model's states and feeds it the search text combined with the
 * sort order, and onStop disposes those subscriptions and stops the model. Each state passes
 * through render, which updates progress, error, list and member count, updates the parent pager
 * and the menu when the workspace data changes, and then carries out the state's command. Taps,
 * menu items and the create-notebook dialog become events sent to the model.
 */
package com.evernote.ui.workspace.detail

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.QuickNoteLauncher
import com.evernote.Evernote
import com.evernote.client.AbstractAccount
import com.evernote.data.sync.SyncRepository
import com.evernote.notebook.NotebookManager
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.workspace.detail.WorkspaceDetailState.WorkspaceDetailCommand
import com.evernote.ui.workspace.detail.pager.WorkspacePagerFragment
import com.evernote.util.AppLocator
import com.evernote.util.ClipboardUtils
import com.evernote.util.ToastUtils
import com.evernote.workspace.NoteWorkspaceItem
import com.evernote.workspace.NotebookProto
import com.evernote.workspace.NotebookWorkspaceItem
import com.evernote.workspace.SortOrder
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Provider

/**
 * The notes-and-notebooks page of a workspace: its notebooks and notes, searched by the entered
 * text and sorted by update time, and its members. The page's [WorkspaceDetailViewModel] holds the
 * state; this fragment draws it and carries out its commands.
 */
class WorkspaceDetailFragment : EvernoteFragment() {

    /** Makes the view model; the app graph may set it before [onCreate]. */
    lateinit var viewModelFactory: ViewModelProvider.Factory

    /** The order the list follows, as last chosen. */
    var sortOrder: SortOrder = SortOrder.NEWEST_TO_OLDEST

    private lateinit var viewModel: WorkspaceDetailViewModel
    /**
     * Holds the latest sort order and replays it to each new subscriber. The search stream built
     * in onStart therefore has an order as soon as the text emits.
     */
    private val orderRelay = BehaviorRelay.create<SortOrder>()
    /**
     * Replaced on every onStart, because a disposed CompositeDisposable disposes anything added to
     * it afterwards.
     */
    private var disposables = CompositeDisposable()
    /**
     * The last rendered state, or null before the first one; render compares against it, and the
     * menu and getNotebookGuid read it.
     */
    private var state: WorkspaceDetailState? = null

    private lateinit var searchText: EditText
    private lateinit var membersText: TextView
    private lateinit var progress: View
    private lateinit var errorText: TextView
    private val adapter = ItemAdapter()

    override fun getDialogId(): Int = 5625

    override fun getFragmentName(): String = "WorkspaceDetailFragment"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // A saved order replaces the default; a missing value, or one that is not a SortOrder,
            // keeps the current order.
            sortOrder = savedInstanceState.getSerializable(EXTRA_SORT_ORDER) as? SortOrder ?: sortOrder
        }
        // A factory set before onCreate is kept; otherwise one is built from this fragment's
        // account and arguments.
        if (!::viewModelFactory.isInitialized) {
            viewModelFactory = createViewModelFactory()
        }
        // ViewModelProvider returns the same model for this fragment across configuration changes,
        // so create runs on that existing model.
        viewModel = ViewModelProvider(this, viewModelFactory).get(WorkspaceDetailViewModel::class.java)
        viewModel.create()
        // Seeds the relay so the first search after onStart carries the current order.
        orderRelay.accept(sortOrder)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.workspace_detail_fragment, container, false)
        // The !! makes a view missing from the layout fail here, when the view is created, rather
        // than on first use.
        searchText = view.findViewById<EditText>(R.id.search_text)!!
        membersText = view.findViewById<TextView>(R.id.members)!!
        progress = view.findViewById<View>(R.id.progress)!!
        errorText = view.findViewById<TextView>(R.id.error)!!
        membersText.setOnClickListener { viewModel.accept(WorkspaceDetailEvent.MemberClick()) }
        // A tap on the error text asks the model to retry.
        errorText.setOnClickListener { viewModel.accept(WorkspaceDetailEvent.Retry) }
        view.findViewById<RecyclerView>(R.id.list)!!.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@WorkspaceDetailFragment.adapter
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        viewModel.start()
        // A fresh container is needed because onStop disposed the previous one.
        disposables = CompositeDisposable()
        // States are observed on the main thread because render touches views.
        disposables.add(viewModel.states()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { render(it) })
        // Each change of the text or the order is a search; the model waits for a pause in typing.
        disposables.add(Observable.combineLatest(
            RxTextView.textChangeEvents(searchText).map(TextChangeMapper),
            orderRelay.doOnNext(FragmentOrderConsumer(this)),
            TextOrderCombiner
        ).subscribe(viewModel))
    }

    override fun onStop() {
        // Subscriptions are dropped before the model stops, so no render or search reaches a
        // stopped model.
        disposables.dispose()
        viewModel.stop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(EXTRA_SORT_ORDER, sortOrder)
    }

    /** The notebook that a new note of this workspace goes to: the workspace's own. */
    fun getNotebookGuid(): String = state?.workspaceDataObject?.workspace?.backingNotebookGuid ?: ""

    override fun postIntentUpdate(intent: Intent): Boolean {
        // A link to another workspace opened while this one shows.
        intent.getStringExtra(EXTRA_WORKSPACE_GUID)?.let {
            // Only an intent with a workspace guid switches the model; the base class still
            // handles every intent.
            viewModel.accept(WorkspaceDetailEvent.WorkspaceChanged(it))
        }
        return super.postIntentUpdate(intent)
    }

    override fun onPrepareMenu(menu: Menu) {
        val restrictions = state?.workspaceDataObject?.restrictions
        // The item is hidden only when restrictions forbid new notebooks; before the first state
        // the restrictions are null and the item stays visible.
        menu.findItem(R.id.new_notebook)?.isVisible = restrictions?.isNoCreateNotebooks != true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Toggles the order: NEWEST_TO_OLDEST becomes OLDEST_TO_NEWEST, and any other order
            // becomes NEWEST_TO_OLDEST. The relay pushes the new order into the search stream.
            R.id.sort_order -> orderRelay.accept(
                if (sortOrder == SortOrder.NEWEST_TO_OLDEST) SortOrder.OLDEST_TO_NEWEST else SortOrder.NEWEST_TO_OLDEST
            )
            R.id.new_notebook -> betterShowDialog(CREATE_NOTEBOOK_DIALOG)
            R.id.workspace_members -> viewModel.accept(WorkspaceDetailEvent.MemberClick())
            R.id.refresh -> viewModel.accept(WorkspaceDetailEvent.Refresh)
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items report true; any other item returns whatever the base class answers.
        return true
    }

    override fun buildDialog(id: Int): Dialog? {
        if (id != CREATE_NOTEBOOK_DIALOG) {
            // Only the create-notebook id is built here; every other dialog id goes to the base
            // class.
            return super.buildDialog(id)
        }
        // A new, empty name field is made each time the dialog is built. Create sends the trimmed
        // text even when it is empty.
        val name = EditText(mActivity).apply { setHint(R.string.workspace_notebook_name) }
        return AlertDialog.Builder(mActivity)
            .setTitle(R.string.workspace_new_notebook)
            .setView(name)
            .setPositiveButton(R.string.create) { _, _ ->
                viewModel.accept(WorkspaceDetailEvent.CreateNotebook(name.text.toString().trim(), false))
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    private fun render(newState: WorkspaceDetailState) {
        // The previous state is kept so a change in workspace data can be detected below.
        val old = state
        state = newState
        val result = newState.searchResult
        progress.visibility = if (result.inProgress) View.VISIBLE else View.GONE
        errorText.visibility = if (result.error != null) View.VISIBLE else View.GONE
        // The retry line is appended to the error text, so an error "Offline" shows "Offline"
        // followed by a new line and the retry string. A null error clears the text.
        errorText.text = result.error?.let { it + "\n" + getString(R.string.retry) }
        // The adapter redraws only when the list differs from the one it holds.
        adapter.setItems(result.items)
        // Three members, for example, show as the members label followed by " (3)".
        membersText.text = getString(R.string.workspace_members) + " (" + newState.members.size + ")"

        val data = newState.workspaceDataObject
        // The pager and the menu are updated only for custom data that differs from the last
        // state's. The first state always counts as a change, because old is null.
        if (data.isCustom && data != old?.workspaceDataObject) {
            (parentFragment as? WorkspacePagerFragment)?.showEmptyState(data.isEmpty, data.restrictions.isNoCreateNotebooks)
            // Invalidating the menu rebuilds it, so the new-notebook item can follow the new
            // restrictions.
            mActivity?.invalidateOptionsMenu()
        }
        // Runs on every rendered state, so each state that carries a command has that command
        // carried out once.
        execute(newState.command)
    }

    /**
     * Commands not listed here are ignored.
     */
    private fun execute(command: WorkspaceDetailCommand) {
        when (command) {
            is WorkspaceDetailCommand.OpenItem -> command.intent?.let { startActivity(it) }
                ?: ToastUtils.show(R.string.unknown_error)
            is WorkspaceDetailCommand.OpenMemberList -> startActivity(command.intent)
            is WorkspaceDetailCommand.NewNoteItem -> {
                // When QuickNoteLauncher returns no intent, no note screen opens.
                val intent = QuickNoteLauncher.prepareIntent(mActivity, Intent(), command.noteType, true, null, null)
                if (intent != null) {
                    // The new note goes to the command's notebook under this fragment's account.
                    intent.putExtra("NOTEBOOK_GUID", command.notebookGuid)
                    AppLocator.accountManager().putAccountToIntent(intent, account)
                    startActivity(intent)
                }
            }
            is WorkspaceDetailCommand.CreateNotebook -> betterShowDialog(CREATE_NOTEBOOK_DIALOG)
            is WorkspaceDetailCommand.CreateSpaceNativeLink -> ClipboardUtils.copy(command.url, true)
            is WorkspaceDetailCommand.CreateSpaceWebLink -> ClipboardUtils.copy(command.url, true)
            is WorkspaceDetailCommand.CloseWorkspace -> {
                // A workspace that cannot be found shows a message, and then its screen closes.
                ToastUtils.show(R.string.space_not_found)
                finishActivity()
            }
            is WorkspaceDetailCommand.Back -> finishActivity()
            else -> Unit
        }
    }

    /** The view model made from this fragment's account and its workspace guid argument. */
    private fun createViewModelFactory(): ViewModelProvider.Factory {
        // The fragment is captured so the guid provider can reach it through the Provider.
        val fragment = this
        // Each dependency is passed as a Provider; the lambdas capture account and the fragment
        // rather than reading them at this point.
        val models = WorkspaceDetailViewModelFactory(
            Provider { SyncRepository(AppLocator.syncEventSender()) },
            Provider { account },
            Provider { AppLocator.syncEventSender() },
            WorkspaceGuidProvider(Provider { fragment }),
            Provider { NotebookManager(account) }
        )
        return object : ViewModelProvider.Factory {
            // Whatever class is asked for, the model from models.get() is cast to it; a request
            // for an unrelated class throws ClassCastException.
            override fun <T : ViewModel> create(modelClass: Class<T>): T = modelClass.cast(models.get())!!
        }
    }

    /** The rows: each notebook, then each note; a tap opens it. */
    private inner class ItemAdapter : RecyclerView.Adapter<ItemHolder>() {
        private var items: List<NotebookProto> = emptyList()

        fun setItems(newItems: List<NotebookProto>) {
            // An equal list skips the redraw; a changed list redraws every row without computing a
            // diff.
            if (newItems != items) {
                items = newItems
                notifyDataSetChanged()
            }
        }

        override fun getItemCount() = items.size

        /**
         * The platform's two-line list row holds the name and the update time.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ItemHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
        )

        override fun onBindViewHolder(holder: ItemHolder, position: Int) {
            val item = items[position]
            // Notebooks and notes show their name and update time; any other item shows its guid
            // and a time of 0 milliseconds since the epoch.
            val (name, updated) = when (item) {
                is NotebookWorkspaceItem -> item.name to item.updatedOn
                is NoteWorkspaceItem -> item.name to item.updatedOn
                else -> item.guid to 0L
            }
            holder.title.text = name
            // The time is formatted relative to now, for example "5 minutes ago".
            holder.detail.text = DateUtils.getRelativeTimeSpanString(updated)
            // The listener captures the item bound at this position and sends it when the row is
            // tapped.
            holder.itemView.setOnClickListener { viewModel.accept(WorkspaceDetailEvent.OpenWorkspaceItem(item)) }
        }
    }

    private class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a row layout without both text views fail while the holder is being made.
         */
        val title: TextView = view.findViewById<TextView>(android.R.id.text1)!!
        val detail: TextView = view.findViewById<TextView>(android.R.id.text2)!!
    }

    companion object {
        /**
         * createIntent puts this extra in place and postIntentUpdate reads it.
         */
        const val EXTRA_WORKSPACE_GUID = "EXTRA_WORKSPACE_GUID"
        const val EXTRA_WORKSPACE_NAME = "EXTRA_WORKSPACE_NAME"
        /**
         * The key under which onSaveInstanceState stores the sort order and onCreate reads it
         * back.
         */
        private const val EXTRA_SORT_ORDER = "EXTRA_SORT_ORDER"
        /**
         * Used both to show the dialog and to recognise it in buildDialog.
         */
        private const val CREATE_NOTEBOOK_DIALOG = 5626

        /** Opens the workspace [guid] (called [name]) of [account] in its own screen. */
        @JvmStatic
        fun createIntent(account: AbstractAccount, guid: String, name: String?): Intent {
            // The application context lets the intent be built from any caller without an
            // activity.
            val context: Context = Evernote.getEvernoteApplicationContext()
            val intent = Intent(context, WorkspaceDetailActivity::class.java)
                .putExtra(EXTRA_WORKSPACE_GUID, guid)
                .putExtra(EXTRA_WORKSPACE_NAME, name)
            // Puts the account in the intent alongside the guid and name extras.
            AppLocator.accountManager().putAccountToIntent(intent, account)
            return intent
        }

        /** The page for the workspace that [intent] (from [createIntent]) names. */
        @JvmStatic
        fun newInstance(intent: Intent): WorkspaceDetailFragment =
            WorkspaceDetailFragment().apply { arguments = intent.extras }
    }
}
