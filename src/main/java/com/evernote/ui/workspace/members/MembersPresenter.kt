/*
 * Loads the member avatars of one workspace and publishes each loading, loaded or error state
 * through stateStream. Two sources trigger a load: view events forwarded into uiStateRelay while a
 * view is attached, and every finished sync. onCreate builds the pipeline, and uiStateRelay is a
 * PublishRelay, so a view event emitted before onCreate subscribes is not replayed.
 */
package com.evernote.ui.workspace.members

import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventManager
import com.evernote.workspace.WorkspaceService
import com.evernote.render.DbSchedulers.takeWhileNotDestroyed
import com.evernote.ui.BaseUiPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.BiPredicate
import logging.core.Logger

class MembersPresenter(
        private val workspacesDao: WorkspaceService,
        private val syncEventSender: SyncEventManager,
        workspaceGuid: String )
    : BaseUiPresenter<WorkspaceMembersViewModel>() {

    /**
     * Holds the latest state; subscribers get it at once, and the loading state reuses its results
     * so the list keeps its old rows during a reload.
     */
    private val presenterStateRelay: BehaviorRelay<WorkspaceMembersState>
            = BehaviorRelay.createDefault(WorkspaceMembersState.EMPTY)

    private val uiStateRelay: PublishRelay<WorkspaceMembersUiState>
            = PublishRelay.create<WorkspaceMembersUiState>()

    /**
     * A BehaviorRelay with a default value, so withLatestFrom always has a guid and drops no
     * trigger.
     */
    private val guidRelay: BehaviorRelay<String> = BehaviorRelay.createDefault(workspaceGuid)

    override fun onDetachView() {
        attachDisposable.dispose()
        super.onDetachView()
    }

    /**
     * A new container on each attach, because a disposed CompositeDisposable disposes anything
     * added to it right away.
     */
    private lateinit var attachDisposable: CompositeDisposable
    override fun onAttachView(view: WorkspaceMembersViewModel) {
        super.onAttachView(view)
        attachDisposable = CompositeDisposable()
        // UI events from the view are forwarded into uiStateRelay, which onCreate reads.
        attachDisposable.add(view.observeUiEvents().subscribe(uiStateRelay))
    }

    override fun onCreate() {
        super.onCreate()

        // Each finished sync becomes a forced refresh request, which is merged below without the
        // duplicate filter.
        val result = syncEventSender
                .observeSyncEvents()
                .ofType(SyncEvent.SyncDone::class.java)
                .map { WorkspaceMembersUiState(true) }
                .takeWhileNotDestroyed(this)

        // The view-event branch always passes its first event, then passes only events with
        // forceRefresh true; (true),(false),(true) lets the first and third through. switchMap
        // cancels a load still running when a new trigger arrives. Errors become a state through
        // the mapper, so the stream does not terminate.
        Observable.merge(result,
                uiStateRelay
                        .doOnNext { uiState ->
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "UiState changed $uiState")
                            }
                        }
                        .takeWhileNotDestroyed(this)
                        .distinctUntilChanged(BiPredicate<WorkspaceMembersUiState, WorkspaceMembersUiState> { _, uiState ->
                            !uiState.forceRefresh
                        })
                        .share())
                .withLatestFrom(guidRelay, BiFunction<WorkspaceMembersUiState, String, String> { _, guid -> guid })
                .switchMap {
                    (workspacesDao.getMembersAvatars(it)
                            .toObservable()
                            .map { viewers -> WorkspaceMembersState(false, viewers, null) }
                            .onErrorReturn(WorkspaceMembersErrorMapper))
                                    .startWith(WorkspaceMembersState(true,
                                            presenterStateRelay.value?.results ?: emptyList(),
                                            null))

   }
    .distinctUntilChanged()
                .subscribe(presenterStateRelay)
    }

    val stateStream: Observable<WorkspaceMembersState>
        get() = presenterStateRelay.distinctUntilChanged()
}
