/*
 * Each call starts a manual sync through the sync event manager, ignoring the disposable it is
 * given.
 */
package com.evernote.client

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class FullSyncStarter<T>(private val syncEventManager: SyncEventManager) : Consumer<Disposable> {

    override fun accept(disposable: Disposable) {
        if (!syncEventManager.startSync(SyncService.SyncOptions(SyncService.SyncType.MANUAL), "FullSyncObservable")) {
            // A refused start surfaces as an exception instead of silently doing nothing.
            throw IllegalStateException("For some reason the sync couldn't be started")
        }
    }
}
