/*
 * Exposes the log manager and the log flusher from a single component.
 */
package com.evernote.android.log

interface LogComponent {
    fun getLogManager(): LogManager

    fun logFlusher(): LogFlusher
}
