/*
 * Drives the workspaces list screen as a reactive loop: the attached view's UI events enter a
 * publish relay, and the pipeline built in onCreate turns each meaningful change into a delayed
 * fetch whose loading, result or error states land in a behavior relay exposed as searchStates.
 * onAttachView and onDetachView own only the per-view event subscription.
 */
package com.evernote.ui.workspace.list

import com.evernote.settings.WorkspaceFlagSet
import com.evernote.render.DbSchedulers.takeWhileNotDestroyed
import com.evernote.ui.BaseUiPresenter
import com.evernote.workspace.WorkspaceDataObject
import com.evernote.workspace.WorkspaceService
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiPredicate
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit

class WorkspacesListPresenter(private val prefs: WorkspaceFlagSet,
        internal val workspacesDao: WorkspaceService)
    : BaseUiPresenter<WorkspacesListView>() {

    /**
     * Seeded with the first-load state so subscribers see loading at once; the pipeline reads its
     * current results to keep them visible during a new search.
     */
    private val searchStateRelay: BehaviorRelay<WorkspacesListState> = BehaviorRelay.createDefault(
            WorkspacesListState.createFirstLoad())

    private val uiStateRelay: PublishRelay<WorkspacesListUiState> = PublishRelay.create()
    /**
     * Set on every attach and disposed on detach; onDetachView requires a prior onAttachView,
     * since reading this lateinit before assignment throws.
     */
    private lateinit var attachDisposable: CompositeDisposable

    val searchStates: Observable<WorkspacesListState>
        get() = searchStateRelay.distinctUntilChanged()

    data class SearchState(val inProgress: Boolean,
            val results: List<WorkspaceDataObject>,
            val error: String?)

    override fun onAttachView(view: WorkspacesListView) {
        super.onAttachView(view)
        val disposable = CompositeDisposable()
        attachDisposable = disposable
        disposable += view.observeUiEvents().subscribe(uiStateRelay)
    }

    override fun onCreate() {
        super.onCreate()
        // Example: two events with context "a", text "x" and forceRefresh false pass only once;
        // with forceRefresh true on the second, it passes too.
        uiStateRelay
                // consecutive ui states count as equal unless they differ or a refresh is forced
                .distinctUntilChanged(BiPredicate<WorkspacesListUiState, WorkspacesListUiState> { oldValue, newValue ->
                    !oldValue.isDifferentFrom(newValue)
                })
                .switchMap { uiState ->
                    val textToSearch = uiState.context to uiState.enteredText
                    // The 200 ms main-thread delay works with switchMap, which drops the previous
                    // inner stream on each new UI state, so text replaced within 200 ms never
                    // triggers a fetch.
                    Observable
                            .just(textToSearch)
                            .delay(200L,
                                    TimeUnit.MILLISECONDS,
                                    AndroidSchedulers.mainThread(),
                                    false)
                            .flatMapSingle(WorkspacesFetchMapper(this@WorkspacesListPresenter))
                            .observeOn(AndroidSchedulers.mainThread())
                            .onErrorReturn(SearchErrorMapper())
                            .startWith(SearchState(true, searchStateRelay.value?.results ?: emptyList(), null))
                }
                .map { searchState ->
                    val showTooltip = if (prefs.newWorkspacesFlag.value) {
                        // The tooltip needs both flags on and a non-empty result; for example,
                        // both flags true with zero results gives false.
                        prefs.workspacesTooltipFlag.value && searchState.results.isNotEmpty()
                    } else {
                        false
                    }
                    // Errors were already turned into a state inside switchMap, so a failed fetch
                    // yields an error state here instead of ending the outer stream.
                    return@map WorkspacesListState(searchState.inProgress, searchState.results, showTooltip,
                            searchState.error)
                }
                .distinctUntilChanged()
                .takeWhileNotDestroyed(this)
                .subscribe(searchStateRelay)
    }

    override fun onDetachView() {
        attachDisposable.dispose()
        super.onDetachView()
    }
}
