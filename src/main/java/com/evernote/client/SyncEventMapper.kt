/*
 * Turns each sync event into a stream of booleans that ticks at once and then every 20 ms,
 * filtered by PeriodicSyncFilter and mapped by UnsyncedCheckMapper.
 */
package com.evernote.client

import io.reactivex.Observable
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

internal class SyncEventMapper<T, R> (val owner: SyncEventManager) : Function<SyncEvent, Observable<Boolean>> {

    override fun apply(syncEvent: SyncEvent): Observable<Boolean> {
        return Observable.interval(20L, TimeUnit.MILLISECONDS).startWith(0L).filter(PeriodicSyncFilter(this)).map(UnsyncedCheckMapper(syncEvent))
    }
}
