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

}
