package com.evernote.data.sync

import com.evernote.client.SyncEventManager
import io.reactivex.Single

/**
 * Runs a sync of the account on demand, for screens that reload their data once it has run.
 */
class SyncRepository(private val syncEventManager: SyncEventManager) {

    /**
     * Starts a manual sync when subscribed and emits once it has ended: true when it ended
     * with nothing left unsynced. Fails when the sync cannot be started.
     */
    fun sync(): Single<Boolean> = syncEventManager.observeSyncEventsOnce()
}
