/*
 * Passes an error's message to the callback, which is cast to DurationErrorCallback; a null
 * callback drops the error.
 */
package com.evernote.ui.helper

internal class ErrorConsumer<T>(private val callback: EnmlMediaParser.ResultCallback?) : io.reactivex.functions.Consumer<Any?> {
    override fun accept(throwable: Any?) {
        val callback = callback
        if (callback != null) {
            val throwable1 = throwable as Throwable
            (callback as DurationErrorCallback).onError(throwable1.message)
        }
    }
}
