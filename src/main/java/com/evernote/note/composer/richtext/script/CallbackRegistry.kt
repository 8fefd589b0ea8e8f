package com.evernote.note.composer.richtext.script

import android.os.Handler
import com.evernote.util.callback.Consumer

/**
 * Listeners of the editor's commands by command id, kept until the page answers that command. A
 * listener registered with expectsResponse is called on the handler's thread; otherwise on the
 * thread that brings the answer (the JavaScript bridge), for callers that wait on it there.
 */
class CallbackRegistry<T>(private val handler: Handler) {

    private class Entry<T>(val onHandler: Boolean, val listener: Consumer<T>)

    private val listeners = HashMap<Int, Entry<T>>()

    fun register(id: Int, expectsResponse: Boolean, listener: Consumer<T>?) {
        if (listener == null) {
            return
        }
        synchronized(listeners) {
            listeners[id] = Entry(expectsResponse, listener)
        }
    }

    /** Hands the answer to the listener of that command once; an answer nobody waits for is dropped. */
    fun notifyResultsReceived(id: Int, result: T) {
        val entry = synchronized(listeners) { listeners.remove(id) } ?: return
        if (entry.onHandler) {
            handler.post { entry.listener.accept(result) }
        } else {
            entry.listener.accept(result)
        }
    }
}
