package com.evernote.ce.bridge.command

import com.evernote.di.provides.ReleaseType

/**
 * Runs an EN command with its data, then calls the app's bridge (registered on the page as
 * bridgeName) back with commandExecuted, which completes the command on the app's side.
 */
class FunctionCommand(
    data: Any?,
    private val command: EnCommand,
    commandId: Int,
    releaseType: ReleaseType = ReleaseType.CURRENT,
    private val bridgeName: String
) : BridgeCommand(data, command, commandId, releaseType) {

    override val javaScript: String
        get() = buildEnCall(command.functionName, data?.toString()) +
            ";window.$bridgeName.commandExecuted($commandId);"
}
