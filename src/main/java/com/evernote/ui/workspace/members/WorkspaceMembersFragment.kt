/*
 * Shows the members of the workspace whose guid comes in the fragment arguments. It hands the guid
 * to a MembersPresenter and asks it to load once. From onStart to onStop it listens to the
 * presenter's states. It skips loading states, closes the activity on an error, and otherwise
 * fills the list and the member count.
 */
package com.evernote.ui.workspace.members

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.android.component.ComponentResolver
import com.evernote.ui.ObservableFragment
import com.evernote.util.AppLocator as Global
import com.evernote.util.ToastUtils
import com.obnevio.voicenote.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import logging.core.Logger

class WorkspaceMembersFragment
    : ObservableFragment<WorkspaceMembersState, WorkspaceMembersUiState,
        MembersPresenter, WorkspaceMembersViewModel>(), WorkspaceMembersViewModel {
    private lateinit var workspaceGuid: String
    private lateinit var recyclerView: RecyclerView

    private lateinit var listAdapter: WorkspaceMembersAdapter
    private lateinit var layoutManager: RecyclerView.LayoutManager
    private lateinit var memberCountText: TextView
    // A single forced refresh per attach, which makes the presenter load the members once.
    override fun observeUiEvents(): Observable<WorkspaceMembersUiState> {
        return Observable.just(WorkspaceMembersUiState(true))
    }

    /** A `Consumer` that logs the states emitted by the presenter. */
    class StateLogConsumer<T>(val kind: Int) : Consumer<T> {


        /**
         * Two shared loggers: kind 0 logs by state type, kind 1 logs every state as it is. Both
         * cast to WorkspaceMembersState, so another item type throws.
         */
        companion object {
            val stateLogger = StateLogConsumer<Any>(0)
            val rawStateLogger = StateLogConsumer<Any>(1)
        }
        @Throws(Exception::class)
        override fun accept(runState: T) {
            when (kind) {
                1 -> {
                    val state = runState as WorkspaceMembersState
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "state $state")
                    }
                }
                0 -> {
                    val runState = runState as WorkspaceMembersState
                    // An error wins over progress, and progress wins over results.
                    when {
                        runState.error != null -> if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "#### Error $runState.error")
                        }
                        runState.inProgress -> if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "#### Progress")
                        }
                        else -> if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "#### Arrays ${runState.results.joinToString()}}")
                        }
                    }
                }
            }
        }
    }

    override fun createPresenter(): MembersPresenter {
        val workspacesDao = account.spaceStore
        val syncEventSender = Global.syncEventSender()
        return MembersPresenter(workspacesDao, syncEventSender, workspaceGuid)
    }


    lateinit var plurr: PluralFormatter

    override fun onCreate(savedInstanceState: Bundle?) {
        plurr = ComponentResolver.get(this, PluralsProvider::class.java).formatter
        // Set before super.onCreate, ahead of any base step that calls createPresenter, which
        // reads it. The !! calls throw if the arguments or the extra are missing.
        this.workspaceGuid = arguments!!.getString("EXTRA_WORKSPACE_GUID")!!
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        setBaseTitle(mActivity.getString(R.string.workspaces))
        val viewGroup = inflater.inflate(R.layout.workspace_members_fragment, container, false) as ViewGroup
        recyclerView = viewGroup.findViewById<RecyclerView>(R.id.list)!!
        layoutManager = LinearLayoutManager(mActivity)
        recyclerView.layoutManager = layoutManager
        // Created empty and not attached yet; the first delivered state fills it and attaches it.
        listAdapter = WorkspaceMembersAdapter(
                account, emptyList())
        memberCountText = viewGroup.findViewById<TextView>(R.id.member_count)!!
        return viewGroup
    }

    override fun onPlaceholder() {}
    private lateinit var disposables: CompositeDisposable
    override fun onStart() {
        super.onStart()
        // share lets the raw logger run once per state for all downstream subscribers.
        val stateObservable = presenter.stateStream
                .doOnNext(StateLogConsumer.rawStateLogger)
                .share()
        // Made anew on each start because onStop disposes it.
        disposables = CompositeDisposable()
        disposables.add(stateObservable
                .doOnNext(StateLogConsumer.stateLogger)
                .filter(StateResultsSelector)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<WorkspaceMembersState> { state ->
                    if( state.error != null ) {
                        finishActivity()
                        ToastUtils.show(R.string.unknown_error)
                    } else {
                        // The first state fills the adapter before attaching it, so nothing is
                        // diffed against an empty list; later states are diffed.
                        if( recyclerView.adapter == null ) {
                            listAdapter.setViewers(state.results)
                            recyclerView.adapter = listAdapter
                        } else {
                            listAdapter.updateViewers(state.results)
                        }
                        if (this::plurr.isInitialized) {
                            // The formatter puts the result count into the plural string's "N"
                            // placeholder; three members fill it with "3".
                            memberCountText.text = plurr
                                    .format(R.string.plural_x_members, "N", state.results.size.toString() )
                        }
                    }
                }))
    }

    override fun onStop() {
        disposables.dispose()
        super.onStop()
    }

    override fun getDialogId(): Int {
        return 5625
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getFragmentName(): String {
        return "WorkspaceMembersFragment"
    }

}

/** A state still loading is not drawn; the list keeps the last results until the load ends. */
private object StateResultsSelector : Predicate<WorkspaceMembersState> {
    override fun test(state: WorkspaceMembersState) = !state.inProgress
}
