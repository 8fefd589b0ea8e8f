/*
 * Builds a SharedPrefsStorage and passes it to owner.removeIncomplete. When
 * owner.worker.isAvailable() is true it does this directly; otherwise it runs on owner.scheduler
 * while the calling thread blocks for the result.
 */
package com.evernote.android.media.processor

import io.reactivex.Single

internal class StorageProvider(private val owner: MediaProcessor) : () -> SharedPrefsStorage {

    override fun invoke(): SharedPrefsStorage {
        return if (owner.worker.isAvailable()) {
            SharedPrefsStorage(owner.context, owner.worker)
                    .apply { owner.removeIncomplete(this) }
        } else {
            Single.fromCallable {
                SharedPrefsStorage(owner.context, owner.worker)
                        .apply { owner.removeIncomplete(this) }
            }.subscribeOn(owner.scheduler)
                    .blockingGet()
        }
    }

}
