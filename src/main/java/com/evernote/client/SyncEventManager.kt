package com.evernote.client

import io.reactivex.Observable
import io.reactivex.Single

/**
 * Publishes sync events within the app and starts sync runs.
 */
interface SyncEventManager {

    /**
     * With ordered true, any resulting intent goes out as an ordered broadcast.
     */
    fun sendSyncEvent(event: SyncEvent, ordered: Boolean)

    fun observeSyncEventsOnce(): Single<Boolean>

    fun postSyncEvent(event: SyncEvent)

    fun isSyncing(): Boolean

    fun observeSyncEvents(): Observable<SyncEvent>

    fun startSync(options: SyncService.SyncOptions?, syncStartContext: String): Boolean

    /**
     * A sync that the user asked for: its start is shown at once for the active account, before
     * the sync service reports it.
     */
    fun notifyManualSync() {
        postSyncEvent(SyncEvent.SyncStarted(com.evernote.util.AppLocator.accountManager().account))
    }

}
