package com.evernote.android.log

import com.evernote.android.arch.appstart.AppProcess
import com.evernote.logging.FileLoggingTree
import java.io.File

/** Makes the file tree of the running process from the log file of each process. */
class LogHelper(private val process: AppProcess, private val logFiles: Map<AppProcess, File>) : FileTreeFactory {
    override fun create(): FileLoggingTree? = logFiles[process]?.let { FileLoggingTree(it) }
}
