package com.evernote.ui.workspace.detail

import android.content.Intent
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.AbstractAccount
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventManager
import com.evernote.data.sync.SyncRepository
import com.evernote.notebook.NotebookManager
import com.evernote.ui.skittles.QuickNoteSkittle
import com.evernote.ui.workspace.detail.WorkspaceDetailEvent.Search
import com.evernote.ui.workspace.detail.WorkspaceDetailState.SearchResult
import com.evernote.ui.workspace.detail.WorkspaceDetailState.WorkspaceDetailCommand
import com.evernote.util.AppLocator
import com.evernote.workspace.NoteWorkspaceItem
import com.evernote.workspace.NotebookProto
import com.evernote.workspace.NotebookWorkspaceItem
import com.evernote.workspace.SortOrder
import com.evernote.workspace.WorkspaceDataObject
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging.core.Logger
import java.util.concurrent.TimeUnit

/**
 * The workspace detail screen's model: the workspace's data, its members and its notebooks and
 * notes filtered by the entered text, and the commands (open an item, the member list, a new
 * note) that the screen carries out. A workspace made on this device gets its server guid once
 * uploaded; the model follows it.
 */
class WorkspaceDetailViewModel(
    private val syncRepository: SyncRepository,
    private val account: AbstractAccount,
    private val syncEventManager: SyncEventManager,
    workspaceGuid: String,
    private val notebookManager: NotebookManager
) : ObservableViewModel<WorkspaceDetailState, WorkspaceDetailEvent>() {

    private val guidRelay = BehaviorRelay.createDefault(workspaceGuid)

    /** The guid of the workspace shown now. */
    val workspaceGuid: String
        get() = guidRelay.value!!

    /** What the content list shows: the entered text and the order of the list. */
    data class SearchParams(val text: String, private val order: SortOrder) {
        /** The notebooks and the notes follow the one order chosen on the screen. */
        fun sortOrder() = Sorting(order, order)
    }

    /** The order of the notebooks and that of the notes. */
    data class Sorting(private val notebooks: SortOrder, private val notes: SortOrder) {
        fun notebookSort() = notebooks
        fun noteSort() = notes
    }

    /** Why the workspace's content is read again. */
    sealed class ContentChange {
        /** Its rows changed in the database (a sync, a notebook made here). */
        object Updated : ContentChange()

        /** A refresh that the user asked for has synced the account. */
        object Synced : ContentChange()
    }

    /** The workspace is gone and a sync did not bring it back (left, deleted). */
    object NotUpdatedException : Exception("The workspace is not available")

    override fun onCreated() {
        val events = events().share()

        Observable.merge(
            events.ofType(WorkspaceDetailEvent.WorkspaceChanged::class.java).map { it.workspaceGuid },
            syncEventManager.observeSyncEvents()
                .ofType(SyncEvent.WorkspaceUploaded::class.java)
                .filter { it.oldGuid == workspaceGuid }
                .map { it.newGuid }
        ).takeUntilDestroyed().subscribe(guidRelay)
        val guids = guidRelay.distinctUntilChanged().takeUntilDestroyed().replay(1).autoConnect()

        var order = SortOrder.NEWEST_TO_OLDEST
        val searches = events.ofType(Search::class.java)
            .mergeWith(events.ofType(WorkspaceDetailEvent.ClearSearch::class.java).map { Search("", order, false) })
            .startWith(Search("", order, false))
            .scan { old, new -> ChangedStateSelector.apply(old, new) }
            .doOnNext { order = it.order }
            // While typing, the search waits for a pause; an order change runs at once.
            .switchMap { if (it.delaySearch) Observable.just(it).delay(300, TimeUnit.MILLISECONDS) else Observable.just(it) }
            .map { SearchParams(it.enteredText.toString(), it.order) }
            .distinctUntilChanged()

        val refreshes = events
            .filter { it is WorkspaceDetailEvent.Refresh || it is WorkspaceDetailEvent.Retry }
            .withLatestFrom(guids, { _, guid -> guid })
            .switchMapSingle { guid -> updateWorkspace(guid).onErrorReturnItem(false) }
            .share()
        val created = events.ofType(WorkspaceDetailEvent.CreateNotebook::class.java)
            .withLatestFrom(guids, { event, guid -> event to guid })
            .flatMapMaybe { (event, guid) ->
                notebookManager.createBusinessNotebook(event.name, null, event.makeOffline, guid, false)
                    .subscribeOn(Schedulers.io())
                    .doOnError { logError("Couldn't create notebook " + event.name, it) }
                    .toMaybe()
                    .onErrorComplete()
            }
        val reloads: Observable<ContentChange> = Observable.merge(
            refreshes.map { ContentChange.Synced },
            created.map { ContentChange.Updated },
            guids.switchMap { guid ->
                account.spaceStore.observeWorkspaceChanges().filter { it.guid == guid }
            }.map { ContentChange.Updated }
        ).share().startWith(ContentChange.Updated)

        val workspaceData = Observable.combineLatest(guids, reloads, { guid: String, _: ContentChange -> guid })
            .switchMapSingle { guid -> loadWorkspace(guid) }
        val results = Observable.combineLatest(searches, guids, reloads, { params: SearchParams, guid: String, _: ContentChange -> params to guid })
            .switchMap { (params, guid) ->
                searchWorkspace(guid, params.sortOrder().notebookSort(), params.sortOrder().noteSort(), params.text)
                    .startWith(SearchResult.EMPTY)
            }
        val members = Observable.combineLatest(guids, reloads, { guid: String, _: ContentChange -> guid })
            .switchMapSingle { guid ->
                account.spaceStore.getMembersAvatars(guid).subscribeOn(Schedulers.io()).onErrorReturnItem(emptyList())
            }
        val commands = events.flatMap { event -> commandFor(event) }

        val initial = WorkspaceDetailState(
            WorkspaceDataObject.DEFAULT, SearchResult.EMPTY,
            skittleState = WorkspaceDetailState.SkittleState(skittleIsReady = false, skittleIsLocked = false)
        )
        Observable.merge(
            listOf<Observable<(WorkspaceDetailState) -> WorkspaceDetailState>>(
                workspaceData.map { result ->
                    { state: WorkspaceDetailState ->
                        result.fold({ data ->
                            state.copy(
                                workspaceDataObject = data,
                                skittleState = state.skittleState.copy(skittleIsLocked = data.notebookRestrictions?.isNoCreateNotes == true)
                            )
                        }, { error ->
                            state.copy(command = WorkspaceDetailCommand.CloseWorkspace(error.message ?: error.toString()))
                        })
                    }
                },
                results.map { result -> { state: WorkspaceDetailState -> state.copy(searchResult = result) } },
                members.map { list -> { state: WorkspaceDetailState -> state.copy(members = list) } },
                // A command shows in one state only, so a screen that subscribes again later
                // doesn't carry it out twice.
                commands.concatMap { command ->
                    Observable.just<(WorkspaceDetailState) -> WorkspaceDetailState>(
                        { state -> state.copy(command = command) }, { state -> state })
                },
                events.ofType(WorkspaceDetailEvent.SkittleIsReady::class.java).map { event ->
                    { state: WorkspaceDetailState -> state.copy(skittleState = state.skittleState.copy(skittleIsReady = event.skittleIsReady)) }
                }
            )
        )
            // A command is carried out once: the next state goes back to Dismiss.
            .scan(initial) { state, reducer -> reducer(state.copy(command = WorkspaceDetailCommand.Dismiss)) }
            .subscribeUntilDestroyed()
    }

    /**
     * Syncs the account, then tells whether the workspace with [guid] is still one that the
     * account belongs to.
     */
    fun updateWorkspace(guid: String): Single<Boolean> =
        syncRepository.sync()
            .subscribeOn(Schedulers.io())
            .flatMap { account.spaceStore.isWorkspaceMember(guid) }

    /**
     * The notebooks of the workspace [guid] and all their notes, each list in its order, keeping
     * the entries whose name holds [text] (any case).
     */
    fun searchWorkspace(guid: String, notebookSort: SortOrder, noteSort: SortOrder, text: String = ""): Observable<SearchResult> {
        val notebooks = account.spaceStore.observeWorkspaces(guid, notebookSort).cache()
        val notes = notebooks
            .collect({ ArrayList<Any?>() as MutableList<Any?> }, ListAppender)
            .map { all ->
                val sorted = all.filterIsInstance<NoteWorkspaceItem>().sortedBy { it.updatedOn }
                (if (noteSort == SortOrder.NEWEST_TO_OLDEST) sorted.reversed() else sorted).filter { matches(it.name, text) }
            }
        return Single.zip(notebooks.filter { matches(it.name, text) }.toList(), notes, NotebooksAndNotesCombiner)
            .toObservable()
            .subscribeOn(Schedulers.io())
            .onErrorReturn { SearchResult(false, emptyList(), emptyList(), it.message ?: it.toString()) }
    }

    /**
     * The workspace's data; when it can't be read, a sync may bring it (back): if it doesn't, the
     * result is [NotUpdatedException].
     */
    private fun loadWorkspace(guid: String): Single<Result<WorkspaceDataObject>> =
        account.spaceStore.getWorkspaceData(guid)
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext { _: Throwable ->
                updateWorkspace(guid).flatMap { updated ->
                    if (updated) account.spaceStore.getWorkspaceData(guid) else Single.error(NotUpdatedException)
                }
            }
            .map { Result.success(it) }
            .onErrorReturn { Result.failure(it) }

    private fun commandFor(event: WorkspaceDetailEvent): Observable<WorkspaceDetailCommand> = when (event) {
        is WorkspaceDetailEvent.OpenWorkspaceItem -> Single.fromCallable { openIntent(event.item) }
            .subscribeOn(Schedulers.io())
            .map<WorkspaceDetailCommand> { WorkspaceDetailCommand.OpenItem(it, null) }
            .onErrorReturn { WorkspaceDetailCommand.OpenItem(null, it) }
            .toObservable()
        is WorkspaceDetailEvent.MemberClick ->
            Observable.just(WorkspaceDetailCommand.OpenMemberList(account.spaceStore.createWorkspaceIntent(workspaceGuid)))
        is WorkspaceDetailEvent.NewNoteClick -> account.spaceStore.getBackingNotebookGuid(workspaceGuid)
            .subscribeOn(Schedulers.io())
            .map<WorkspaceDetailCommand> { WorkspaceDetailCommand.NewNoteItem(it, QuickNoteSkittle.TEXT) }
            .doOnError { logError("Couldn't get the backing notebook of workspace " + workspaceGuid, it) }
            .toObservable()
            .onErrorResumeNext(Observable.empty())
        is WorkspaceDetailEvent.Cancel -> Observable.just(WorkspaceDetailCommand.Back)
        else -> Observable.empty()
    }

    /** The intent that opens a notebook's note list or a note, for this account. */
    private fun openIntent(item: NotebookProto): Intent {
        val intent = when (item) {
            is NotebookWorkspaceItem -> account.notebooks().getViewNotebookIntent(item.guid, false)
            else -> account.notes().getNoteViewIntent(item.guid, false)
        } ?: throw IllegalStateException("Nothing opens " + item.guid)
        return AppLocator.accountManager().putAccountToIntent(intent, account)!!
    }

    private fun matches(name: String, text: String) = text.isEmpty() || name.contains(text, ignoreCase = true)

    private fun logError(message: String, error: Throwable) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, error, message)
        }
    }
}
