/*
 * Rx consumer that ignores the value it receives and logs the command it was built with, at INFO
 * level, only when INFO logging is enabled.
 */
package com.evernote.android.ce.javascript.bridge

import android.util.Log
import com.evernote.ce.bridge.command.BridgeCommand
import io.reactivex.functions.Consumer
import logging.core.Logger

class CommandExecutionLogger<T>(private val command : BridgeCommand ) : Consumer<T>{
    override fun accept(t: T) {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "Command executed :: $command")
        }
    }
}
