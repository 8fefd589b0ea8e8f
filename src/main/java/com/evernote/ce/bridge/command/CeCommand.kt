package com.evernote.ce.bridge.command

/** A command of the editor's page, by name; T is the kind of script that runs it. */
sealed class CeCommand<T : BridgeCommand?> {
    abstract fun commandName(): String
}

/** A command run through the page's EN object: EN.<function>('<name>', <data>). */
abstract class EnCommand(private val name: String, val functionName: String = "execCommand") :
    CeCommand<FunctionCommand>() {
    override fun commandName() = name
}

/** A method of an object that the page puts on window: window.<bridgeName>.<name>(<arguments>). */
abstract class BridgeMethodCommand(private val name: String, val bridgeName: String) :
    CeCommand<CeBridgeMethodCall>() {
    override fun commandName() = name

    /** A method whose argument is an object rather than a string. */
    abstract class ObjectCommand(name: String, bridgeName: String) : BridgeMethodCommand(name, bridgeName)
}
