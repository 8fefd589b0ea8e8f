/*
 * Describes a worker with a scheduler, an availability test and a state check that storage calls
 * before each operation.
 */
package com.evernote.android.media.processor

import io.reactivex.Scheduler

interface StorageWorker {

    val scheduler: Scheduler

    fun isAvailable(): Boolean

    fun checkState()

}
