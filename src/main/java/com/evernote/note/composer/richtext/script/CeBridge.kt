/*
 * Runs an editor command from a coroutine and suspends until its integer result comes back, and
 * adds two setters that store an event listener and a version checker on a CeWebView. The command
 * goes through NoteEditorBridge.execCommand on the main thread.
 */
package com.evernote.note.composer.richtext.script

import com.evernote.android.ce.webview.CeWebView
import com.evernote.android.ce.webview.WebViewVersionChecker
import com.evernote.sync.context.CeEventListener
import com.evernote.util.callback.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging.core.Logger
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun NoteEditorBridge.exec(cmd: CeJavascriptCommand.CeCommand,
                                  onResult: ((Int) -> Unit)? = null,
                                  cmdStringValue: String? = null): Int {
    val cmdBuilder = CeJavascriptCommand.Builder(cmd)
    // Raw data is attached only when a string value is given.
    cmdStringValue?.let { cmdBuilder.setRawData(it) }
    // The call is made on the main thread. If the Consumer is not called within 1000 ms,
    // withTimeoutOrNull yields null and the function returns 0.
    return withContext(Dispatchers.Main) {
        withTimeoutOrNull(1000L) {
            suspendCancellableCoroutine<Int> { cont ->
                this@exec.execCommand(cmdBuilder, false, Consumer {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "queryCommandValue ${cmd} - $it")
                    }
                    cont.resume(it)
                })
            }
        } ?: 0
    }
}


fun CeWebView.setEventListener(listener: CeEventListener) {
    this.ceEventListener = listener
}

fun CeWebView.setVersionChecker(versionChecker: WebViewVersionChecker) {
    this.versionChecker = versionChecker
}
