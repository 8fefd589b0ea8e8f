/*
 * Requests fed to JavascriptBridge: one initialization script, or a bridge command to run.
 */
package com.evernote.android.ce.javascript.bridge

import com.evernote.ce.bridge.command.BridgeCommand

sealed class JsExecuteRequest {
    data class Initialize(val initRequest: String) : JsExecuteRequest()
    data class Command(val command: BridgeCommand) : JsExecuteRequest()
}
