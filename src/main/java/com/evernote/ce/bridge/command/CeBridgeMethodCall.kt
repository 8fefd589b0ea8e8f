/*
 * Renders a bridge-method command as JavaScript that calls the command's method on the window
 * object named by its bridgeName. The arguments depend on the command's kind and on the type of
 * its data.
 */
package com.evernote.ce.bridge.command

import com.evernote.di.provides.ReleaseType
import com.google.gson.Gson

class CeBridgeMethodCall(data: Any?,
                         private val command: BridgeMethodCommand,
                         commandId: Int,
                         releaseType: ReleaseType = ReleaseType.CURRENT)
    : BridgeCommand(data, command, commandId, releaseType) {

    override val javaScript: String
        get() {
            val command = command
            val data = data
            val commandName = command.commandName()
            val bridgeName = command.bridgeName
            return buildScript {
                append("window.$bridgeName.$commandName(")
                // An ObjectCommand gets success and then the Gson JSON of the error as a string,
                // but only when its data is an ApplyTemplatesFinishedArgument. Other kinds pass
                // String data through appendString. Data of any other type adds no argument.
                when (command) {
                    is BridgeMethodCommand.ObjectCommand -> {
                        if (data is ApplyTemplatesFinishedArgument) {
                            appendBoolean(data.success)
                            appendString(Gson().toJson(data.error))
                        }
                    }
                    else -> {
                        if (data is String) {
                            appendString(data)
                        }
                    }
                }
            }
        }
}
