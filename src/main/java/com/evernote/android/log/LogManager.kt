/*
 * Builds and installs the logging pipeline once, then closes its file sink, moving through three
 * lifecycle states. setup creates a file sink from the factory and adds a logcat tree for internal
 * builds. It wraps the trees with caller tags and a priority filter, plants the result on Logger,
 * and deletes the .logs folder under filesDir in the background. shutdown closes the sink, waiting
 * up to five seconds. getFlushedLogFiles flushes the sink before emitting the log files for each
 * process.
 */
package com.evernote.android.log

import android.content.Context
import android.util.Log
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.di.provides.ReleaseType
import com.evernote.logging.CallerTagTree
import com.evernote.logging.FileLoggingTree
import com.evernote.logging.MultiTree
import com.evernote.logging.PriorityFilterTree
import com.evernote.logging.ThreadNameTree
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import logging.core.Logger
import logging.core.LogcatTree
import logging.core.Tree
import java.io.File
import java.util.concurrent.TimeUnit

class LogManager(private val context: Context,
                 private val fileTreeFactory: FileTreeFactory,
                 private val releaseType: ReleaseType,
                 private val logFiles: Map<AppProcess, File>,
                 private val ioScheduler: Scheduler) {

    private var state = LogState.INITIALIZED
    private var logSink: FileLoggingTree? = null

    /**
     * When there is a sink, it is flushed first; when there is none, the file map is emitted
     * straight away with any null entries removed.
     */
    fun getFlushedLogFiles(): Single<Map<AppProcess, File>> =
        (logSink?.flushAndGetFile()?.ignoreElement() ?: Completable.complete())
            .andThen(Single.just(logFiles))
            .map { fileMap -> fileMap.filterValues { it != null }.mapValues { it.value!! } }

    fun setup(): Unit = synchronized(state) {
        when (state) {
            LogManager.LogState.INITIALIZED -> {
                logSink = fileTreeFactory.create()

                val trees = mutableListOf<Tree>()
                if (releaseType.isInternalBuild) {
                    trees.add(ThreadNameTree(LogcatTree("")))
                }

                logSink?.let {
                    trees.add(it)
                }

                val rootTree = MultiTree(*trees.toTypedArray())
                val threadTree = CallerTagTree(rootTree)
                // Internal builds pass a lower minimum priority than other builds, so they keep
                // more messages.
                val minLogLevel = if (releaseType.isInternalBuild) 2 else 3
                val filteredTree = PriorityFilterTree(minLogLevel, threadTree)

                // Only the INITIALIZED branch plants, so a repeated setup only logs a warning and
                // never plants a second tree.
                Logger.plant(filteredTree)

                val cleanupCompletable = Completable.fromAction {
                    File(context.filesDir, ".logs").deleteRecursively()
                }

                // Deletion runs on the io scheduler and its errors are swallowed, so setup neither
                // waits for nor fails on it.
                cleanupCompletable
                    .subscribeOn(ioScheduler)
                    .onErrorComplete()
                    .subscribe()

                state = LogState.SETUP
            }
            else -> {
                if (Logger.isLoggable(Log.WARN, null)) {
                    Logger.log(Log.WARN, null, null, "Calling setup() in the wrong state $state")
                }
            }
        }
    }

    fun shutdown() {
        synchronized(state) {
            when (state) {
                LogState.INITIALIZED -> {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "Calling shutdown() in the wrong state $state")
                    }
                }
                LogState.SETUP -> {
                    if (Logger.isLoggable(Log.WARN, null)) {
                        Logger.log(Log.WARN, null, null, "Shutting down logging")
                    }
                    // This blocks the caller for up to five seconds; if closing takes longer, the
                    // wait ends and the state still becomes SHUTDOWN.
                    logSink?.closeAsync()?.blockingAwait(5, TimeUnit.SECONDS)
                    state = LogState.SHUTDOWN
                }
                // Repeated shutdown calls do nothing, and no path leads back to SETUP.
                LogState.SHUTDOWN -> Unit
            }
        }
    }

    private enum class LogState {
        INITIALIZED, SETUP, SHUTDOWN
    }
}
