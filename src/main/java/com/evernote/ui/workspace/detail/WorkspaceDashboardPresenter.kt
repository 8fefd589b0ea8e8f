/*
 * Produces dashboard states for one workspace and relays UI events from the attached view. In
 * onCreate it pairs the workspace guid with the network state. The guid switches to the new one
 * when an upload replaces the original. For each distinct pair it fetches a state: a dashboard URL
 * when online, an offline state otherwise. States flow into a behavior relay until the presenter
 * is destroyed, and states() replays the latest one to each new subscriber without repeating equal
 * states.
 */
package com.evernote.ui.workspace.detail

import android.content.Context
import com.evernote.android.arch.rx.binding.ConnectivityObservable
import com.evernote.client.AbstractAccount
import com.evernote.client.SyncEvent.WorkspaceUploaded
import com.evernote.client.SyncEventManager
import com.evernote.render.DbSchedulers.takeWhileNotDestroyed
import com.evernote.ui.BaseUiPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import app.util.isNightModeEnabled

class WorkspaceDashboardPresenter(
    private val context: Context,
    private val syncEventSender: SyncEventManager,
    private val dashboardLoader: DashboardLoader,
    private val account: AbstractAccount,
    private val connectivityChecker: ConnectivityObservable,
    private val workspaceGuid: String
): BaseUiPresenter<WorkspaceDashboardView>() {

    /**
     * Receives UI events from the attached view; it is fed from onAttachView until that
     * subscription is disposed in onDetachView.
     */
    private val uiRelay = PublishRelay.create<Any>()
    /**
     * Keeps the latest state, so a subscriber that arrives late still gets it at once.
     */
    private val stateRelay = BehaviorRelay.create<WorkspaceDashboardState>()
    private lateinit var viewDisposable: Disposable

    override fun onAttachView(view: WorkspaceDashboardView) {
        super.onAttachView(view)
        viewDisposable = view.observeUiEvents().subscribe(uiRelay)
    }

    override fun onCreate() {
        super.onCreate()
        // The guid stream starts with the original guid, so a state is fetched as soon as the
        // network state arrives. Any error becomes one final error state for the original guid and
        // ends the stream. This includes an empty URL Maybe, which toSingle turns into
        // NoSuchElementException.
        Observable.combineLatest(
            syncEventSender.observeSyncEvents()
                .ofType(WorkspaceUploaded::class.java)
                .filter { it.oldGuid == workspaceGuid }
                .map { it.newGuid }
                .startWith(workspaceGuid),
            connectivityChecker.observeNetworkState(),
            BiFunction<String, Boolean, Pair<String, Boolean>> { guid, isOnline -> guid to isOnline }
        )
            .distinctUntilChanged()
            .flatMapSingle { (guid, online) -> fetchState(guid, online) }
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { WorkspaceDashboardState(workspaceGuid, error = it) }
            .takeWhileNotDestroyed(this)
            .subscribe(stateRelay)
    }

    override fun onDetachView() {
        // Requires onAttachView to have run first; otherwise the lateinit field is unset and this
        // call throws.
        viewDisposable.dispose()
        super.onDetachView()
    }

    fun states(): Observable<WorkspaceDashboardState> = stateRelay.distinctUntilChanged()

    private fun fetchState(guid: String, online: Boolean): Single<WorkspaceDashboardState> =
        when (online) {
            true -> dashboardLoader
                .createDashboardUrl(account, guid, context.isNightModeEnabled())
                .toSingle()
                .map(OnlineStateMapper(guid))
            else -> Single.just(WorkspaceDashboardState(guid, online = false))
        }
}
