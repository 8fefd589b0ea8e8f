package com.evernote.android.log


/** Writes out the log lines still held in memory, so that a crash leaves them in the log files. */
class LogFlusher(private val logManager: LogManager) {

    /** Returns once the pending lines are in the files. */
    fun flush() {
        logManager.getFlushedLogFiles().blockingGet()
    }
}
