package com.evernote.android.log

import android.content.Context
import com.evernote.android.arch.appstart.AppProcess
import dagger.internal.Factory
import java.io.File
import java.util.Locale
import javax.inject.Provider

class LogFilesProvider(private val contextProvider: Provider<Context>) : Factory<Map<AppProcess, File?>> {

    override fun get(): Map<AppProcess, File?> {
        val context = contextProvider.get()
        return AppProcess.values().associate {
            val logDirectory = File(context.filesDir, "logs")
            val logFile = when {
                // The directory is created under a shared lock; no file if it cannot be created
                !logDirectory.exists() && synchronized(LogFiles) { !logDirectory.exists() && !logDirectory.mkdirs() }
                -> null
                else -> File(logDirectory, "log_${it.name.toLowerCase(Locale.US)}.txt")
            }
            Pair(it, logFile)
        }
    }
}

/** Guards the creation of the log folder. */
private object LogFiles
