/*
 * Serves as a doOnSubscribe hook. It ignores what it receives and pushes an ExecCommand for its
 * command into the bridge, so subscribing sends the command.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.ce.bridge.command.BridgeCommand
import io.reactivex.functions.Consumer

class CommandEventEmitter<T>(
    private val adapter: CeJsBridgeAdapter,
    private val command: BridgeCommand
) : Consumer<T> {
    override fun accept(disposable: T) {
        adapter.ceJsBridge.eventConsumer().accept(JsCommand.ExecCommand(command))
    }
}
