package com.evernote.android.ce.event

import android.util.Log
import com.squareup.moshi.Moshi
import logging.core.Logger

/** Turns the editor's named JSON events into CeEvents, and events or values back into JSON. */
class CeJavascriptEventParser(private val moshi: Moshi) {

    /** The event that the name stands for, read from its JSON; null for an unknown name or bad JSON. */
    fun parse(name: String, json: String?): CeEvent? {
        val type = EVENT_TYPES[name] ?: return null
        return try {
            moshi.adapter(type).fromJson(if (json.isNullOrBlank()) "{}" else json)
        } catch (e: Exception) {
            Logger.log(Log.ERROR, null, e, "Cannot parse CE event $name")
            null
        }
    }

    /** The JSON that the editor reads for an event, or for any value (a map, a list...). */
    fun toMessage(value: Any): String = moshi.adapter(Any::class.java).toJson(value)
}
