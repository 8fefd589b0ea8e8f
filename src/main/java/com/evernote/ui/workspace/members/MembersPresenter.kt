package com.evernote.ui.workspace.members

import com.evernote.client.SyncEvent
import com.evernote.client.SyncEventManager
import com.evernote.workspace.WorkspaceService
import com.evernote.shared.rx.composeUntilDestroyed
import com.evernote.ui.BaseUiPresenter
import i.a.u
import logging.core.Logger

class MembersPresenter(
        private val workspacesDao: WorkspaceService,
        private val syncEventSender: SyncEventManager,
        workspaceGuid: String )
    : BaseUiPresenter() {

    /**
     * Holds the latest state, starting from createFirstLoad(); its results are reused while a
     * reload is in progress.
     */
    private val presenterStateRelay: e.i.b.b<WorkspaceMembersState>
            = e.i.b.b.P0(WorkspaceMembersState.createFirstLoad())

    private val uiStateRelay: e.i.b.c<WorkspaceMembersUiState>
            = e.i.b.c.O0<WorkspaceMembersUiState>()

    private val guidRelay: e.i.b.b<String> = e.i.b.b.P0(workspaceGuid)

    override fun onDetach() {
        // Ends the view's UI-event subscription made in attachView.
        attachDisposable.dispose()
        super.onDetach()
    }

    private lateinit var attachDisposable: i.a.i0.b
    override fun attachView(view: net.grandcentrix.thirtyinch.TiView) {
        val membersView = view as WorkspaceMembersViewModel
        super.attachView(membersView)
        attachDisposable = i.a.i0.b()
        // UI events from the view are forwarded into uiStateRelay, which bindStreams reads.
        attachDisposable.b(membersView.observeUiEvents().v0(uiStateRelay))
    }

    override fun bindStreams() {
        super.bindStreams()

        // Each finished sync becomes a forceRefresh state, so the member list reloads after every
        // sync.
        val result = i.a.l0.e.e.d_2.N0(syncEventSender
                .observeSyncEvents2()
                .i0(SyncEvent.SyncDone::class.java)
                .b0 { WorkspaceMembersUiState(true) })

        // Sync completions and UI events both trigger a load for the guid in guidRelay. The
        // in-progress state carries over the previous results, so the list is not emptied while
        // loading. Failures become states through WorkspaceMembersErrorMapper.
        u.c0(result,
                uiStateRelay
                        .G { uiState ->
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "UiState changed $uiState")
                            }
                        }
                        .composeUntilDestroyed(this)
                        .A(i.a.k0.d_2<WorkspaceMembersUiState, WorkspaceMembersUiState> { _, uiState ->
                            !uiState.forceRefresh
                        })
                        .o0())
                .J0(guidRelay, i.a.k0.c<WorkspaceMembersUiState, String, String> { _, guid -> guid })
                .z0 {
                    (workspacesDao.getMembersAvatars(it)
                            .I()
                            .G {}
                            .b0 { viewers -> WorkspaceMembersState(false, viewers, null) as WorkspaceMembersState }
                            .l0(WorkspaceMembersErrorMapper))
                                    .t0(WorkspaceMembersState(true,
                                            (presenterStateRelay.Q0())?.results ?: emptyList(),
                                            null))

   }
    .z()
                .v0(presenterStateRelay)
    }

    /**
     * Read-only view of presenterStateRelay for the fragment.
     */
    val stateStream: u<WorkspaceMembersState>
        get() = presenterStateRelay.z()
}
