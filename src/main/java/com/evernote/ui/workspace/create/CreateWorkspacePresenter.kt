/*
 * Turns the view's action stream into CreateWorkspaceState values that are published on
 * stateRelay. onAttachView feeds view events into uiEventRelay, and the pipeline built once in
 * onCreate reads from that relay, so it outlives a detach and re-attach of the view. The first
 * Reset is paired with the latest trimmed title, the description and the workspace type, and
 * createWorkspace runs once with them. That result is combined with the form's validity into the
 * state. Any error in the chain becomes one final error state, and analytics consumers fire once
 * on the first view attach and once on creation.
 */
package com.evernote.ui.workspace.create

import com.evernote.client.analytics.EventTracker
import com.evernote.common.mvp.view.viewRelay
import com.evernote.render.DbSchedulers.takeWhileNotDestroyed
import com.evernote.workspace.CreateWorkspaceResult
import com.evernote.workspace.WorkspaceService
import com.evernote.workspace2.WorkspaceType
import com.evernote.ui.BaseUiPresenter
import com.evernote.ui.validation.NameValidator
import com.evernote.sync.query.Optional
import com.jakewharton.rx.replayingShare
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function4
import logging.core.Logger

class CreateWorkspacePresenter(private val workspaceDao: WorkspaceService,
                               internal val tracker: EventTracker) : BaseUiPresenter<CreateWorkspaceView>() {

    /**
     * A BehaviorRelay keeps the latest state, so a subscriber that arrives later, such as the
     * fragment in onStart, gets it right away.
     */
    internal val stateRelay: BehaviorRelay<CreateWorkspaceState> = BehaviorRelay.create()

    /**
     * Events sent before onCreate has subscribed are not buffered and are lost.
     */
    private val uiEventRelay: PublishRelay<CreateWorkspaceAction> = PublishRelay.create()

    /**
     * lateinit, so onDetachView without a prior onAttachView throws.
     */
    private lateinit var viewDisposable: Disposable

    override fun onAttachView(view: CreateWorkspaceView) {
        super.onAttachView(view)

        viewDisposable = view.observeUiEvents().subscribe(uiEventRelay)
    }

    override fun onCreate() {
        super.onCreate()

        // Duplicates are filtered before trimming, so "a " followed by "a" emits "a" twice; the
        // distinctUntilChanged on the state absorbs this. replayingShare lets the Reset pairing
        // and the validity check share one upstream and get the last title.
        val titleRelay = uiEventRelay.ofType(CreateWorkspaceAction.TitleChanged::class.java).distinctUntilChanged()
            .map(TrimmedNameMapper).replayingShare()

        val descriptionRelay =
            uiEventRelay.ofType(CreateWorkspaceAction.DescriptionChanged::class.java).distinctUntilChanged()
                .map(TrimmedTitleMapper).startWith("")

        // Defaults to INVITE_ONLY, so a workspace created without touching the switch is
        // invite-only.
        val addToSpaceDirectoryRelay =
            uiEventRelay.ofType(CreateWorkspaceAction.AddToSpaceDirectory::class.java).map(WorkspaceTypeMapper)
                .distinctUntilChanged().startWith(WorkspaceType.INVITE_ONLY)

        // take(1) makes only the first Reset count, so later taps never call createWorkspace
        // again.
        val resetRelay = uiEventRelay.ofType(CreateWorkspaceAction.Reset::class.java).take(1L)

        // Only builds the Single; nothing runs until flatMapSingle subscribes to it.
        val combiner = Function4<CreateWorkspaceAction.Reset,
                String,
                String,
                WorkspaceType,
                Single<CreateWorkspaceResult>> { _, title, description, workspaceType ->
            workspaceDao.createWorkspace(title, description, workspaceType)
        }

        // pairs the create event with the latest title, description and workspace type
        resetRelay.withLatestFrom(titleRelay, descriptionRelay, addToSpaceDirectoryRelay, combiner)
            .flatMapSingle(ObservableIdentityMapper)
            .map(WorkspaceOptionalMapper).startWith(Optional.empty())
            .run {
                // Before the first tap, the result side is Optional.empty(), so the state is
                // (valid, null, null); after a successful create it carries the workspace.
                // Validity starts as false until both the title and the description have emitted.
                Observable.combineLatest(
                    Observable.combineLatest(titleRelay, descriptionRelay, TitleDescriptionValidator).startWith(false),
                    this, WorkspaceStateCombiner)
                    .distinctUntilChanged()
                    .onErrorReturn(ErrorToStateMapper).observeOn(AndroidSchedulers.mainThread())
                    .takeWhileNotDestroyed(this@CreateWorkspacePresenter).subscribe(stateRelay)
            }

        // events

        viewRelay().filter(ViewAttachedFilter).take(1L)
            .subscribe(SpaceViewedConsumer(this))

        // Fires SpaceCreatedConsumer at most once, for the first state that passes
        // WorkspaceCreatedFilter.
        stateRelay.filter(WorkspaceCreatedFilter).take(1L)
            .subscribe(SpaceCreatedConsumer(this))
    }

    /**
     * Only the view subscription ends here; the onCreate pipeline and stateRelay keep their values
     * for the next view.
     */
    override fun onDetachView() {
        viewDisposable.dispose()
        super.onDetachView()
    }

    private object WorkspaceStateCombiner :
        BiFunction<Boolean, Optional<CreateWorkspaceResult>, CreateWorkspaceState> {
        override fun apply(
            createEnabled: Boolean,
            optionalResult: Optional<CreateWorkspaceResult>): CreateWorkspaceState {
            // This path always has a null error; errors come only from ErrorToStateMapper.
            return CreateWorkspaceState(
                createEnabled,
                optionalResult.orNull()?.workspace,
                null)

        }

    }

    private object ErrorToStateMapper : Function<Throwable, CreateWorkspaceState> {
        override fun apply(throwable: Throwable): CreateWorkspaceState {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, throwable, "Something bad happened, closing create workspace screen")
            }
            // Create stays disabled and the throwable goes to the fragment, which checks error
            // first and closes the screen.
            return CreateWorkspaceState(false, null, throwable)
        }

    }

    /**
     * A checked switch maps to DISCOVERABLE and an unchecked one to INVITE_ONLY.
     */
    private object WorkspaceTypeMapper : Function<CreateWorkspaceAction.AddToSpaceDirectory, WorkspaceType> {
        override fun apply(addToSpaceDirectory: CreateWorkspaceAction.AddToSpaceDirectory): WorkspaceType {
            return if (addToSpaceDirectory.addToSpaceDirectory) {
                WorkspaceType.DISCOVERABLE
            } else {
                WorkspaceType.INVITE_ONLY
            }
        }

    }

    private object TitleDescriptionValidator : BiFunction<String, String, Boolean> {
        override fun apply(title: String, description: String): Boolean {
            // Both values arrive already trimmed, so the rules are checked on the trimmed text.
            return NameValidator.isValidTitle(title) && NameValidator.isValidDescription(description)
        }

    }

    private object ObservableIdentityMapper :
        Function<Single<CreateWorkspaceResult>, Single<CreateWorkspaceResult>> {
        /**
         * The combined value is already a Single, so flatMapSingle only needs it passed through.
         */
        override fun apply(single: Single<CreateWorkspaceResult>): Single<CreateWorkspaceResult> {
            return single
        }

    }

    private object WorkspaceOptionalMapper : Function<CreateWorkspaceResult, Optional<CreateWorkspaceResult>> {
        override fun apply(d: CreateWorkspaceResult): Optional<CreateWorkspaceResult> {
            // Wrapping the result lets startWith(Optional.empty()) stand for "not created yet".
            return Optional.of(d)
        }

    }

    private object TrimmedTitleMapper : Function<CreateWorkspaceAction.DescriptionChanged, String> {
        override fun apply(c: CreateWorkspaceAction.DescriptionChanged): String {
            // Trims the description text.
            return c.description.trim()
        }

    }

    private object TrimmedNameMapper : Function<CreateWorkspaceAction.TitleChanged, String> {
        override fun apply(d: CreateWorkspaceAction.TitleChanged): String {
            return d.title.trim()
        }

    }
}
