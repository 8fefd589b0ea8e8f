/*
 * Fans each sync event out in a fixed order: progress is written into the event account's info,
 * the event goes to in-process subscribers through a relay, and a broadcast intent tagged with the
 * account is sent. Checking sync progress and starting a sync are passed through to SyncService.
 */
package com.evernote.client

import android.content.Intent
import android.util.Log
import app.util.sendOrderedEvernoteBroadcast
import app.util.sendEvernoteBroadcast
import com.evernote.Evernote
import com.evernote.util.AppLocator
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging.core.Logger

class SyncEventManagerImpl : SyncEventManager {

    /**
     * Serialized so that accept may be called from several threads; a PublishRelay keeps no past
     * events, so subscribers only see later ones.
     */
    private val eventSubject: Relay<SyncEvent> = PublishRelay.create<SyncEvent>().toSerialized()

    override fun sendSyncEvent(event: SyncEvent, ordered: Boolean) {
        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "sendSyncEvent $event")
        // A ProgressSource event from a thread other than the sync thread that is not quiet only
        // reaches the log at 392, and the account's sync state stays unchanged.
        if ((SyncService.isSyncThread() || event.isQuiet) && event is SyncEvent.ProgressSource) {
            val ss = event.progressNotification
            if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "sendSyncEvent, change sync status $ss")
            event.account.info().setSyncState(ss)
        } else if (event is SyncEvent.ProgressSource) {
            if (Logger.isLoggable(Log.INFO, null)) Logger.log(Log.INFO, null, null, "sendSyncEvent, don't change sync status, other thread " + Thread.currentThread().name)
        }
        // Counts are refreshed before subscribers or receivers hear of the chunk.
        if (event is SyncEvent.ChunkDone) {
            Evernote.refreshCounts(event.account, true)
        }

        eventSubject.accept(event)

        val intent: Intent? = event.createIntent()
        if (intent != null) {
            // the intent carries the account of the event
            AppLocator.accountManager().putAccount(intent, event.account)
        }

        if (intent != null) {
            val c = Evernote.getAppContext()
            // postSyncEvent always takes the unordered path.
            if (ordered) {
                c.sendOrderedEvernoteBroadcast(intent)
            } else {
                c.sendEvernoteBroadcast(intent)
            }
        }
    }

    /**
     * Subscribing first runs FullSyncStarter, then events are filtered and mapped on the
     * computation scheduler; firstOrError emits the first Boolean.
     */
    override fun observeSyncEventsOnce(): Single<Boolean> =
        observeSyncEvents()
                .doOnSubscribe(FullSyncStarter<SyncEvent>(this))
                .filter(SyncEventFilter.INSTANCE)
                .observeOn(Schedulers.computation())
                .map(ResultIdentityMapper.INSTANCE)
                .switchMap(SyncEventMapper<SyncEvent, Boolean>(this))
                .firstOrError()

    override fun postSyncEvent(event: SyncEvent) {
        sendSyncEvent(event, false)
    }

    override fun isSyncing(): Boolean {
        return SyncService.isSyncInProgress()
    }

    override fun observeSyncEvents(): Observable<SyncEvent> {
        return eventSubject
    }

    override fun startSync(options: SyncService.SyncOptions?, syncStartContext: String): Boolean {
        return SyncService.requestSync(options, syncStartContext)
    }

}
