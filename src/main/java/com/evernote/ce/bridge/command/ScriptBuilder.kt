package com.evernote.ce.bridge.command

import org.json.JSONObject

/** Writes a call's script: append() writes its start, each appendX() one argument; the call is closed at the end. */
class ScriptBuilder {
    private val script = StringBuilder()
    private var arguments = 0

    fun append(text: String) {
        script.append(text)
    }

    fun appendBoolean(value: Boolean) = argument(value.toString())

    /** The value as a quoted JavaScript string. */
    fun appendString(value: String) = argument(JSONObject.quote(value))

    private fun argument(text: String) {
        if (arguments++ > 0) {
            script.append(", ")
        }
        script.append(text)
    }

    fun build(): String = script.append(")").toString()
}

fun buildScript(block: ScriptBuilder.() -> Unit): String = ScriptBuilder().apply(block).build()
