/*
 * Turns a screen's edit events and stored workspace data into a stream of ManageWorkspaceState for
 * one workspace. onCreate builds the reactive graph: a guid stream that follows uploads, a
 * workspace stream loaded per guid, and title, description and type streams seeded from the first
 * loaded workspace. It also builds streams for save and leave clicks, and combines all of these
 * into states pushed to stateRelay. onAttachView forwards the view's events into uiRelay.
 * onCreate's streams must already be subscribed to uiRelay at that point, since a PublishRelay
 * drops events nobody listens to.
 */
package com.evernote.ui.workspace.manage

import com.evernote.workspace2.WorkspaceType
import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventManager
import com.evernote.client.analytics.EventTracker
// This screen names the stored row WorkspaceDataObject and the loaded workspace with its counts and
// restrictions WorkspaceModel.
import com.evernote.model.WorkspaceModel as WorkspaceDataObject
import com.evernote.workspace.WorkspaceService
import com.evernote.ui.BaseUiPresenter
import com.jakewharton.rx.replayingShare
import com.evernote.ui.validation.NameValidator
import com.evernote.ui.workspace.manage.ManageWorkspaceUiEvent.AddToSpaceDirectory
import com.evernote.ui.workspace.manage.ManageWorkspaceUiEvent.DescriptionChanged
import com.evernote.ui.workspace.manage.ManageWorkspaceUiEvent.LeaveClicked
import com.evernote.ui.workspace.manage.ManageWorkspaceUiEvent.SaveClicked
import com.evernote.ui.workspace.manage.ManageWorkspaceUiEvent.TitleChanged
import com.evernote.sync.query.Optional
import com.evernote.workspace.WorkspaceDataObject as WorkspaceModel
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import io.reactivex.functions.Function4
import io.reactivex.functions.Function5
import io.reactivex.functions.Predicate
import logging.core.Logger

class ManageWorkspacePresenter(
    private val workspaceGuid: String,
    private val workspaceDao: WorkspaceService,
    private val syncEventSender: SyncEventManager,
    tracker: EventTracker,
) : BaseUiPresenter<ManageWorkspaceView>() {

    /**
     * Holds the latest state, so a view that subscribes late through observeState still gets it at
     * once.
     */
    private val stateRelay = BehaviorRelay.create<ManageWorkspaceState>()

    /**
     * Created anew on each attach; calling onDetachView before any onAttachView would fail on the
     * uninitialized property.
     */
    private lateinit var viewDisposable: CompositeDisposable

    /**
     * Lives across attach and detach, so the state graph keeps running while no view is attached;
     * onDestroy clears it.
     */
    private val stateDisposable = CompositeDisposable()

    /**
     * Single entry point for view events; every stream built in onCreate reads user input from
     * here.
     */
    private val uiRelay = PublishRelay.create<ManageWorkspaceUiEvent>()

    override fun onAttachView(view: ManageWorkspaceView) {
        super.onAttachView(view)
        viewDisposable = CompositeDisposable()
        viewDisposable.add(view.observeUiEvents().subscribe(uiRelay))
    }

    override fun onCreate() {
        super.onCreate()

        // Starts with the guid given at construction and switches to the newGuid of each
        // WorkspaceUploaded event; replayingShare lets the streams below share one upstream
        // subscription and get the latest guid at once.
        val guidObservable = (
            syncEventSender.observeSyncEvents()
                .ofType(SyncEvent.WorkspaceUploaded::class.java)
                .map(GuidExtractor)
                .startWith(workspaceGuid)
                .distinctUntilChanged()
        ).replayingShare()

        // Loads the workspace again for every distinct guid; shared so each consumer sees the
        // latest load without starting its own.
        val workspaceObservable = (
            guidObservable.flatMapSingle { updatedGuid: String ->
                workspaceDao.getWorkspaceData(updatedGuid)
            }
        ).replayingShare()

        // Seeded with the first loaded name, then the trimmed text of each edit. Because startWith
        // waits for that first load to finish before listening to uiRelay, edits sent earlier are
        // not seen. Example: typing "  Team " gives "Team", and a later "Team  " is dropped by
        // distinctUntilChanged.
        val parsedTitleUpdates = (
            uiRelay
                .ofType(TitleChanged::class.java)
                .map(TrimmedTitleMapper)
                .startWith(workspaceObservable
                    .take(1L)
                    .map(TextSelector.nameMapper))
                .distinctUntilChanged()
        ).replayingShare()

        // Same scheme as the title stream, seeded from the description text, with null read as an
        // empty string.
        val parsedDescriptionUpdates = (
            uiRelay
                .ofType(DescriptionChanged::class.java)
                .map(TrimmedDescriptionMapper)
                .startWith(workspaceObservable
                    .take(1L)
                    .map(TextSelector.descriptionMapper))
                .distinctUntilChanged()
        ).replayingShare()

        // Type is read only on save, so toggling the directory option does not by itself change
        // whether save is enabled.
        val parsedTypeUpdates: Observable<WorkspaceType> = (
            uiRelay
                .ofType(AddToSpaceDirectory::class.java)
                .map(DirectoryTypeMapper)
                .startWith(workspaceObservable
                    .take(1L)
                    .map(WorkspaceTypeMapper))
                .distinctUntilChanged()
        ).replayingShare()

        // Emits false until title, description and workspace have each produced a value, then the
        // validator's result only when it changes.
        val updateStateStream =
            Observable.combineLatest(parsedTitleUpdates, parsedDescriptionUpdates, workspaceObservable, UpdateValidator)
                .startWith(false)
                .distinctUntilChanged()

        // Only the first save click is taken; withLatestFrom drops it if any of the four streams
        // has not emitted yet. The resulting Single reads the workspace by guid, applies the edits
        // and saves when they differ, and flatMapSingle subscribes to it. The empty start value
        // lets the combined state emit before any save.
        val fullUpdatesStream = uiRelay
            .ofType(SaveClicked::class.java)
            .take(1L)
            .withLatestFrom(
                guidObservable,
                parsedTitleUpdates,
                parsedDescriptionUpdates,
                parsedTypeUpdates,
                Function5<SaveClicked, String, String, String, WorkspaceType, Single<Optional<WorkspaceDataObject>>> { _, guid, title, description, type ->
                    workspaceDao.observeWorkspace(guid).toSingle()
                        .flatMap(UpdateWorkspaceFunction(
                            this,
                            title,
                            description,
                            type
                        ))
                })
            .flatMapSingle(IdentityMapper)
            .startWith(Optional.empty<WorkspaceDataObject>())

        // Each leave click becomes a leave-screen command for the current guid, followed right
        // away by an empty value, so the command appears in just one state.
        val workspaceLeaveStream = uiRelay
            .ofType(LeaveClicked::class.java)
            .withLatestFrom(guidObservable, LeaveScreenMapper)
            .flatMap(OneShotCommandMapper, false, Int.MAX_VALUE)
            .startWith(Optional.empty<ManageWorkspaceState.Command>())

        // combineLatest emits only once all four inputs have a value, which the startWith seeds
        // guarantee, so a first state appears before the workspace loads. An error from any input
        // becomes one final error state.
        stateDisposable.add(Observable
            .combineLatest(
                updateStateStream,
                workspaceObservable.startWith(WorkspaceModel.DEFAULT),
                workspaceLeaveStream,
                fullUpdatesStream,
                StateCombiner
            )
            .filter(ActionablePredicate)
            .onErrorReturn(ErrorStateMapper)
            .subscribe(stateRelay))
    }

    override fun onDetachView() {
        viewDisposable.dispose()
        super.onDetachView()
    }

    override fun onDestroy() {
        stateDisposable.clear()
        super.onDestroy()
    }

    /**
     * Trims edits so leading and trailing spaces don't count as a change.
     */
    private object TrimmedTitleMapper : Function<TitleChanged, String> {
        override fun apply(t: TitleChanged): String {
            return t.title.trim()
        }
    }

    private object TrimmedDescriptionMapper :
        Function<DescriptionChanged, String> {
        override fun apply(t: DescriptionChanged): String {
            return t.description.trim()
        }
    }

    private object GuidExtractor : Function<SyncEvent.WorkspaceUploaded, String> {
        override fun apply(t: SyncEvent.WorkspaceUploaded): String {
            return t.newGuid
        }
    }

    /**
     * A checked directory option maps to DISCOVERABLE, an unchecked one to INVITE_ONLY.
     */
    private object DirectoryTypeMapper : Function<AddToSpaceDirectory, WorkspaceType> {
        override fun apply(t: AddToSpaceDirectory): WorkspaceType {
            return if (t.addToSpaceDirectory) WorkspaceType.DISCOVERABLE else WorkspaceType.INVITE_ONLY
        }
    }

    /**
     * Mode 0 selects the description and mode 1 the name, with null turned into an empty string;
     * the two companion instances are the only ones created here.
     */
    private class TextSelector(private val mode: Int) :
        Function<WorkspaceModel, String> {
        override fun apply(t: WorkspaceModel): String {
            return when (mode) {
                0 -> t.workspace.descriptionText ?: ""
                1 -> t.workspace.name ?: ""
                else -> throw NullPointerException()
            }
        }

        companion object {
            val descriptionMapper = TextSelector(0)
            val nameMapper = TextSelector(1)
        }
    }

    private class UpdateWorkspaceFunction(
        private val presenter: ManageWorkspacePresenter,
        private val title: String,
        private val description: String,
        private val type: WorkspaceType,
    ) : Function<WorkspaceDataObject, Single<Optional<WorkspaceDataObject>>> {
        /**
         * Copies the stored workspace with the edited fields, so equality tells whether anything
         * changed; on a change, the Optional with the dirty copy is emitted once
         * saveDirtyWorkspace completes.
         */
        override fun apply(original: WorkspaceDataObject): Single<Optional<WorkspaceDataObject>> {
            val updated = original.copy(
                name = title,
                descriptionText = description,
                workspaceType = type
            )

            // Only a changed workspace is saved, marked as dirty
            return if (original == updated) {
                Single.just(Optional.of(updated))
            } else {
                val dirty = updated.copy(isDirty = true)
                presenter.workspaceDao
                    .saveDirtyWorkspace(dirty)
                    .toSingleDefault(Optional.of(dirty))
            }
        }
    }

    /**
     * True when both texts pass NameValidator and at least one of name, description or type may
     * still be updated; if all three are restricted, save stays disabled.
     */
    private object UpdateValidator : Function3<String, String, WorkspaceModel, Boolean> {
        override fun apply(title: String, description: String, workspaceModel: WorkspaceModel): Boolean {
            return NameValidator.isValidTitle(title) &&
                    (NameValidator.isValidDescription(description) && (!workspaceModel.restrictions.isNoUpdateName || !workspaceModel.restrictions.isNoUpdateDescription || !workspaceModel.restrictions.isNoUpdateType))
        }
    }

    /**
     * Unwraps the Optionals into nullable fields; the error slot is null here, since errors go
     * through ErrorStateMapper instead.
     */
    private object StateCombiner : Function4<Boolean, WorkspaceModel, Optional<ManageWorkspaceState.Command>, Optional<WorkspaceDataObject>, ManageWorkspaceState> {
        override fun apply(
            saveEnabled: Boolean,
            workspaceModel: WorkspaceModel,
            command: Optional<ManageWorkspaceState.Command>,
            newWorkspace: Optional<WorkspaceDataObject>,
        ): ManageWorkspaceState {
            return ManageWorkspaceState(
                saveEnabled,
                workspaceModel,
                command.orNull(),
                newWorkspace.orNull(),
                null
            )
        }
    }

    /**
     * Lets through every state with save disabled, and states with save enabled only when the
     * workspace is custom; other states never reach stateRelay.
     */
    private object ActionablePredicate : Predicate<ManageWorkspaceState> {
        override fun test(state: ManageWorkspaceState): Boolean {
            return !state.savedEnabled || state.workspace.isCustom
        }
    }

    /**
     * Logs the failure when that level is enabled and returns a state with save off, the default
     * workspace and the error attached.
     */
    private object ErrorStateMapper : Function<Throwable, ManageWorkspaceState> {
        override fun apply(e: Throwable): ManageWorkspaceState {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "Something bad happened, closing create workspace screen")
            }
            return ManageWorkspaceState(
                false,
                WorkspaceModel.DEFAULT,
                null,
                null,
                e
            )
        }
    }

    // Emits the command followed by an empty value, so the command is handled only once
    private object OneShotCommandMapper :
        Function<Optional<ManageWorkspaceState.Command>, Observable<Optional<ManageWorkspaceState.Command>>> {
        override fun apply(t: Optional<ManageWorkspaceState.Command>): Observable<Optional<ManageWorkspaceState.Command>> {
            return Observable.just(t, Optional.empty())
        }
    }

    /**
     * Falls back to INVITE_ONLY when the loaded workspace has no type.
     */
    private object WorkspaceTypeMapper : Function<WorkspaceModel, WorkspaceType> {
        override fun apply(t: WorkspaceModel): WorkspaceType {
            return t.workspace.workspaceType ?: WorkspaceType.INVITE_ONLY
        }
    }

    private object LeaveScreenMapper :
        BiFunction<LeaveClicked, String, Optional<ManageWorkspaceState.Command>> {
        override fun apply(t: LeaveClicked, u: String): Optional<ManageWorkspaceState.Command> {
            return Optional.of<ManageWorkspaceState.Command>(ManageWorkspaceState.Command.ShowLeaveWorkspaceScreen(u))
        }
    }

    /**
     * Exposes the relay itself as an Observable; new subscribers get the latest state first.
     */
    fun observeState(): Observable<ManageWorkspaceState> {
        return stateRelay
    }

    /**
     * Returns the Single unchanged, so flatMapSingle subscribes to the save chain built in
     * withLatestFrom.
     */
    private object IdentityMapper :
        Function<Single<Optional<WorkspaceDataObject>>, Single<Optional<WorkspaceDataObject>>> {
        override fun apply(b: Single<Optional<WorkspaceDataObject>>): Single<Optional<WorkspaceDataObject>> {
            return b
        }
    }

}
