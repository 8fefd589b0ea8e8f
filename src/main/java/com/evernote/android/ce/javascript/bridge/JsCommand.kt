/*
 * Command state: either idle, or running the given bridge command.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.ce.bridge.command.BridgeCommand

sealed class JsCommand {
    object JsCommandIdle : JsCommand()
    data class ExecCommand(val command: BridgeCommand) : JsCommand()
}
