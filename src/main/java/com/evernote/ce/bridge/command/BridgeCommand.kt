/*
 * Models one command sent to the editor's JavaScript. Each command takes a process-wide id from
 * one shared counter and renders its own script text. toString adds the data and the script only
 * for DEV builds.
 */
package com.evernote.ce.bridge.command

import com.evernote.di.provides.ReleaseType
import java.util.concurrent.atomic.AtomicInteger

sealed class BridgeCommand(protected val data: Any?,
                           private val ceCommand: CeCommand<*>,
                           val commandId: Int,
                           private val releaseType: ReleaseType) {

    abstract val javaScript: String

    /**
     * Data is inserted raw, without quotes. For command name save, buildEnCall("run", "{}") gives
     * EN.run('save', {}), and null or empty data drops the second argument.
     */
    protected fun buildEnCall(functionName: String, data: String?) = if (data.isNullOrEmpty()) {
        "EN.$functionName('${ceCommand.commandName()}')"
    } else {
        "EN.$functionName('${ceCommand.commandName()}', $data)"
    }

    override fun toString() = "${javaClass.simpleName}($commandId): ceCommand=${ceCommand.commandName()}${if (releaseType == ReleaseType.DEV) ", data='$data', $javaScript" else ""}"

    companion object {

        val commandCounter: AtomicInteger = AtomicInteger()

        /**
         * Picks the subclass from the command's kind and casts the result to T without a check.
         */
        fun <T : BridgeCommand?> create(ceCommand: CeCommand<T>, data: Any?, bridgeName: String): T {
            return when (ceCommand) {
                is EnCommand -> {
                    FunctionCommand(data, ceCommand, commandCounter.getAndIncrement(), bridgeName = bridgeName)
                }
                is BridgeMethodCommand -> {
                    CeBridgeMethodCall(data, ceCommand, commandCounter.getAndIncrement())
                }
            } as T
        }
    }
}
