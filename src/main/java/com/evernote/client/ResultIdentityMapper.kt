/*
 * Passes each sync event on unchanged.
 */
package com.evernote.client

import io.reactivex.functions.Function

internal class ResultIdentityMapper : Function<SyncEvent, SyncEvent> {

    override fun apply(result: SyncEvent): SyncEvent {
        return result
    }

    /**
     * One shared instance is enough, as the mapper keeps no state.
     */
    companion object {
        @JvmField
        val INSTANCE = ResultIdentityMapper()
    }
}
