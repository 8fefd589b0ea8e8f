package com.evernote.ui.workspace.create

import com.evernote.client.analytics.EventTracker
import com.evernote.common.mvp.view.viewRelay
import com.evernote.common.rx.bindToLifecycle
import com.evernote.workspace.CreateWorkspaceResult
import com.evernote.workspace.WorkspaceService
import com.evernote.workspace2.WorkspaceType
import com.evernote.ui.BaseUiPresenter
import com.evernote.ui.validation.NameValidator
import com.evernote.util.callback.Optional
import i.a.l0.e.e.n1
import i.a.u
import i.a.x
import logging.core.Logger

class CreateWorkspacePresenter(private val workspaceDao: WorkspaceService,
                               private val tracker: EventTracker) : BaseUiPresenter() {

    /**
     * The fragment subscribes to this relay on every start to render the state.
     */
    val stateRelay: e.i.b.b<CreateWorkspaceState> = e.i.b.b.O0()

    private val uiEventRelay: e.i.b.c<CreateWorkspaceAction> = e.i.b.c.O0()

    private lateinit var viewDisposable: i.a.i0.c

    override fun attachView(view: net.grandcentrix.thirtyinch.TiView) {
        super.attachView(view as CreateWorkspaceView)

        // The view's events are pushed into a relay owned by the presenter, so the streams built
        // below outlive a single view attachment. The subscription is disposed in
        // unsubscribeFromStreams.
        viewDisposable = view.getUiEvents().v0(uiEventRelay)
    }

    override fun subscribeToStreams() {
        super.subscribeToStreams()

        // Titles are trimmed, so leading and trailing spaces count neither for validation nor for
        // the created name.
        val titleRelay = h.c.a.a.b(uiEventRelay.i0(CreateWorkspaceAction.TitleChanged::class.java).z().b0(TrimmedNameMapper))

        // The description starts empty, so the combination can emit before any description is
        // typed, including while the description field is hidden.
        val descriptionRelay =
            uiEventRelay.i0(CreateWorkspaceAction.DescriptionChanged::class.java).z().b0(TrimmedTitleMapper).t0("")

        // The space type defaults to INVITE_ONLY when the switch is never touched. Repeated
        // identical types are dropped.
        val addToSpaceDirectoryRelay =
            uiEventRelay.i0(CreateWorkspaceAction.AddToSpaceDirectory::class.java).b0(WorkspaceTypeMapper).z()
                .t0(WorkspaceType.INVITE_ONLY)

        // Only one Reset event is taken, so the create request is made at most once per
        // subscription.
        val resetRelay = uiEventRelay.i0(CreateWorkspaceAction.Reset::class.java).A0(1L)

        // Title, description and type are taken from their latest values at the moment of the
        // create event. They do not trigger a request themselves.
        val combiner = i.a.k0.h_2<CreateWorkspaceAction.Reset,
                String,
                String,
                WorkspaceType,
                i.a.b0<CreateWorkspaceResult>> { _, title, description, workspaceType ->
            workspaceDao.createWorkspace(title, description, workspaceType)
        }
        i.a.l0.b.b.c(titleRelay, "o1 is null")
        i.a.l0.b.b.c(descriptionRelay, "o2 is null")
        i.a.l0.b.b.c(addToSpaceDirectoryRelay, "o3 is null")
        i.a.l0.b.b.c(combiner, "combiner is null")
        val combinerFunction = i.a.l0.b.a.p(combiner)
        val others = arrayOf<x<*>>(titleRelay, descriptionRelay, addToSpaceDirectoryRelay)
        i.a.l0.b.b.c(others, "others is null")
        i.a.l0.b.b.c(combinerFunction, "combiner is null")

        // pairs the create event with the latest title, description and workspace type
        i.a.o0.a.j(n1(resetRelay, others, combinerFunction))
            .S(ObservableIdentityMapper)
            .b0(WorkspaceOptionalMapper).t0(Optional.empty())
            .run {
                // The create button stays disabled until both the trimmed title and the
                // description pass validation.
                u.n(u.n(titleRelay, descriptionRelay, TitleDescriptionValidator).t0(false),
                    this, WorkspaceStateCombiner)
                    .z()
                    .l0(ErrorToStateMapper).h0(i.a.h0.b.a.b())
                    .bindToLifecycle(this@CreateWorkspacePresenter).v0(stateRelay)
            }

        // events

        viewRelay().K(ViewAttachedFilter).A0(1L)
            .w0(SpaceViewedConsumer(this), i.a.l0.b.a.e_4, i.a.l0.b.a.c, i.a.l0.b.a.e())

        // The creation analytics event is sent once, on the first state that holds a created
        // workspace.
        stateRelay.K(WorkspaceCreatedFilter).A0(1L)
            .w0(SpaceCreatedConsumer(this), i.a.l0.b.a.e_4, i.a.l0.b.a.c, i.a.l0.b.a.e())
    }

    override fun unsubscribeFromStreams() {
        viewDisposable.dispose()
        super.unsubscribeFromStreams()
    }

    /**
     * Builds the rendered state from the enabled flag and the created workspace, if there is one.
     * The error is always null on this path.
     */
    private object WorkspaceStateCombiner :
        i.a.k0.c<Boolean, Optional<CreateWorkspaceResult>, CreateWorkspaceState> {
        override fun apply(
            createEnabled: Boolean,
            optionalResult: Optional<CreateWorkspaceResult>): CreateWorkspaceState {
            return CreateWorkspaceState(
                createEnabled,
                optionalResult.orNull()?.workspace,
                null)

        }

    }

    private object ErrorToStateMapper : i.a.k0.j_2<Throwable, CreateWorkspaceState> {
        override fun apply(throwable: Throwable): CreateWorkspaceState {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, throwable, "Something bad happened, closing create workspace screen")
            }
            return CreateWorkspaceState(false, null, throwable)
        }

    }

    private object WorkspaceTypeMapper : i.a.k0.j_2<CreateWorkspaceAction.AddToSpaceDirectory, WorkspaceType> {
        override fun apply(addToSpaceDirectory: CreateWorkspaceAction.AddToSpaceDirectory): WorkspaceType {
            return if (addToSpaceDirectory.addToSpaceDirectory) {
                WorkspaceType.DISCOVERABLE
            } else {
                WorkspaceType.INVITE_ONLY
            }
        }

    }

    /**
     * Create is enabled only when the title and the description are both valid.
     */
    private object TitleDescriptionValidator : i.a.k0.c<String, String, Boolean> {
        override fun apply(title: String, description: String): Boolean {
            return NameValidator.isValidTitle(title) && NameValidator.isValidDescription(description)
        }

    }

    private object ObservableIdentityMapper :
        i.a.k0.j_2<i.a.b0<CreateWorkspaceResult>, i.a.b0<CreateWorkspaceResult>> {
        override fun apply(single: i.a.b0<CreateWorkspaceResult>): i.a.b0<CreateWorkspaceResult> {
            return single
        }

    }

    private object WorkspaceOptionalMapper : i.a.k0.j_2<CreateWorkspaceResult, Optional<CreateWorkspaceResult>> {
        override fun apply(d: CreateWorkspaceResult): Optional<CreateWorkspaceResult> {
            return Optional.of(d)
        }

    }

    private object TrimmedTitleMapper : i.a.k0.j_2<CreateWorkspaceAction.DescriptionChanged, String> {
        override fun apply(c: CreateWorkspaceAction.DescriptionChanged): String {
            return c.description.trim()
        }

    }

    private object TrimmedNameMapper : i.a.k0.j_2<CreateWorkspaceAction.TitleChanged, String> {
        override fun apply(d: CreateWorkspaceAction.TitleChanged): String {
            return d.title.trim()
        }

    }
}
