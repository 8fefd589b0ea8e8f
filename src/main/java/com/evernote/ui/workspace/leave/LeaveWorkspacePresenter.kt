/*
 * Leaves a workspace through one reactive pipeline built in onCreate: wait for a first sync, call
 * leaveWorkspace on an IO thread, wait for a second sync, then report SUCCESS. A LeaveRequest
 * event from the view during the first sync yields CANCELED, an offline start NO_NETWORK, and a
 * failed first sync or leave call ERROR; every state goes to stateRelay.
 */
package com.evernote.ui.workspace.leave

import com.evernote.client.AbstractAccount
import com.evernote.client.EvernoteService
import com.evernote.client.SyncEventManager
import com.evernote.lifecycle.LifecycleBinder
import com.evernote.ui.BaseUiPresenter
import com.evernote.ui.workspace.leave.LeaveWorkspaceState.LeaveResult.NO_NETWORK
import com.evernote.util.condition.Condition
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LeaveWorkspacePresenter(
    private val guid: String,
    private val account: AbstractAccount,
    private val syncEventSender: SyncEventManager,
    private val networkStateResolver: Condition
) : BaseUiPresenter<LeaveWorkspaceView>() {

    companion object {
        /**
         * Seconds allowed for each of the first sync, leave call and second sync.
         */
        private const val refreshDuration = 15L
    }

    private val stateRelay: BehaviorRelay<LeaveWorkspaceState> = BehaviorRelay.create()

    fun observeState(): Observable<LeaveWorkspaceState> {
        return stateRelay
    }

    private val uiRelay: PublishRelay<LeaveWorkspaceUiEvent> = PublishRelay.create()

    private lateinit var viewDisposable: CompositeDisposable
    override fun onAttachView(view: LeaveWorkspaceView) {
        super.onAttachView(view)
        viewDisposable = CompositeDisposable()
        viewDisposable.add(view.observeUiEvents().subscribe(uiRelay))
    }

    override fun onCreate() {
        super.onCreate()

        // Offline: emit a final NO_NETWORK state and skip building the pipeline.
        if (!networkStateResolver.isSatisfied()) {
            stateRelay.accept(
                LeaveWorkspaceState(
                    cancelable = false,
                    result = NO_NETWORK
                )
            )
            return
        }

        val leaveRequestSingle =
            uiRelay.ofType(LeaveWorkspaceUiEvent.LeaveRequest::class.java)
                .firstOrError()
                .ignoreElement()

        val syncSuccessSingle =
            syncEventSender.observeSyncEventsOnce()

        // The user's request ends the first sync with a CancellationException.
        val sync1Single =
            syncSuccessSingle
                .takeUntil(leaveRequestSingle)
                .timeout(refreshDuration, TimeUnit.SECONDS)
                .doOnError(FirstSyncErrorLogger)
                .map(FirstSyncValidator)
                .cache()

        // The !! throws inside fromAction, so a missing business session becomes an error that
        // ends in ERROR.
        val leaveRequestCompletable =
            Completable.fromAction {
                val session = EvernoteService.getSessionForAccount(account)
                session.businessSession!!.leaveWorkspace(guid)
            }.subscribeOn(Schedulers.io())
                .timeout(refreshDuration, TimeUnit.SECONDS)
                .doOnError(LeaveErrorLogger)

        // Timeouts and errors become true, so a successful leave call still ends in SUCCESS.
        val sync2Single =
            syncEventSender.observeSyncEventsOnce()
                .timeout(refreshDuration, TimeUnit.SECONDS)
                .onErrorReturn(SecondSyncErrorMapper)

        // Both branches read sync1Single, cached so the first sync runs once. The first emits
        // (false, null) to disable cancel, or CANCELED; the second emits SUCCESS. Scan keeps the
        // first state with a result: if CANCELED precedes the second branch's
        // CancellationException, mapped to ERROR, the output is CANCELED twice.
        var stateIoStream: Flowable<LeaveWorkspaceState> =
            Single.merge(
                sync1Single
                    .map(SyncResultMapper.noResultMapper)
                    .onErrorResumeNext(CancelErrorMapper),
                sync1Single
                    .ignoreElement()
                    .andThen(leaveRequestCompletable)
                    .andThen(sync2Single)
                    .map(SyncResultMapper.successMapper)
            )
                .onErrorReturn(SyncErrorMapper)
                .scan(StateReducer)

        val state =
            LeaveWorkspaceState(
                cancelable = true,
                result = null
            )

        // The initial (true, null) state is added after scan; distinctUntilChanged drops repeats
        // such as that second CANCELED.
        stateIoStream =
            stateIoStream
                .startWith(state)
                .compose(LifecycleBinder.bindViewLifecycle(this))
                .distinctUntilChanged()

        stateIoStream.subscribe(stateRelay)
    }

    override fun onDetachView() {
        // Stops forwarding events from the detached view; onAttachView builds a new container next
        // time.
        viewDisposable.dispose()
        super.onDetachView()
    }
}
