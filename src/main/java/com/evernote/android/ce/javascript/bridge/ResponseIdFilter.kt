package com.evernote.android.ce.javascript.bridge

import com.evernote.ce.bridge.command.BridgeCommand
import io.reactivex.functions.Predicate

// Lets through only the response that answers this command.
class ResponseIdFilter<T : Any>(private val command: BridgeCommand) : Predicate<T> {
    override fun test(valueResponse: T) : Boolean {
        // The cast throws ClassCastException if the stream carries anything but a Response, so
        // filter by type first.
        return command.commandId == (valueResponse as BridgeMessage.Response<*>).requestId
    }
}
