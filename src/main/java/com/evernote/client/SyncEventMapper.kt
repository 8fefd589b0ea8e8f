package com.evernote.client

import java.util.concurrent.TimeUnit

internal class SyncEventMapper<T, R> (val owner: SyncEventManager) : i.a.k0.j_2<SyncEvent, i.a.u<*>> {

    override fun apply(syncEvent: SyncEvent): i.a.u<*> {
        // Emits a 0 at once, then again every 20 ms. Each value goes through the periodic filter
        // and is then mapped to the unsynced check for this event.
        return i.a.u.Y(20L, TimeUnit.MILLISECONDS).t0(0L).K(PeriodicSyncFilter(this)).b0(UnsyncedCheckMapper(syncEvent))
    }
}
