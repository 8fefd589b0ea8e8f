package com.evernote.logging

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging.core.Tree
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter

/**
 * Appends each line to a log file. Lines are written in order on one background thread.
 */
class FileLoggingTree(
    private val file: File,
    private val scheduler: Scheduler = Schedulers.single()
) : Tree() {

    private var writer: BufferedWriter? = null

    private fun writer(): BufferedWriter =
        writer ?: BufferedWriter(FileWriter(file.apply { parentFile?.mkdirs() }, true)).also { writer = it }

    override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        val line = LogFormatter.formatLogLine(priority, tag, t, message, System.currentTimeMillis(), Thread.currentThread().name)
        scheduler.scheduleDirect {
            writer().apply {
                write(line)
                newLine()
            }
        }
    }

    /** Writes out what is buffered, then gives the file. */
    fun flushAndGetFile(): Single<File> =
        Completable.fromAction { writer?.flush() }.subscribeOn(scheduler).toSingleDefault(file)

    /** Flushes and closes the file; later lines open it again. */
    fun closeAsync(): Completable =
        Completable.fromAction {
            writer?.close()
            writer = null
        }.subscribeOn(scheduler)
}
