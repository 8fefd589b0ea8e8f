package com.evernote.android.media.processor

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

/**
 * The default worker of the media processor: one thread of its own, so every storage access runs
 * in order on it.
 */
object MediaProcessorOptions : StorageWorker {

    @Volatile
    private var workerThread: Thread? = null

    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "MediaProcessor-Worker").also { workerThread = it }
    }

    override val scheduler: Scheduler = Schedulers.from(executor)

    override fun isAvailable(): Boolean = Thread.currentThread() === workerThread

    override fun checkState() {
        check(isAvailable()) { "storage accessed outside of the media processor thread" }
    }
}
