/*
 * Lets a tick through only while the mapper's owner is not already syncing.
 */
package com.evernote.client

import io.reactivex.functions.Predicate

internal class PeriodicSyncFilter(private val mapper: SyncEventMapper<*, *>) : Predicate<Long> {

    override fun test(tick: Long): Boolean {
        return !mapper.owner.isSyncing()
    }
}
