/*
 * Holds the latest text-style snapshot reported by the common editor and passes it on to
 * registered StyleUpdateListeners. updateStyles takes a JSON object with "state", "value" and
 * "enabled" parts. It parses each part with Gson into its bean, which replaces the matching public
 * property. It then calls every listener with this manager, and each listener reads the properties
 * it needs. Listeners stay registered until removeAllListeners.
 */
package app.note.wave

import android.util.Log
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleEnabledState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleState
import com.evernote.note.composer.richtext.ce.beans.CommonEditorStyleValue
import com.google.gson.Gson
import logging.core.Logger
import org.json.JSONObject

class CommonEditorStyleManager {

    var styleState: CommonEditorStyleState = CommonEditorStyleState()
        private set
    var styleValue: CommonEditorStyleValue = CommonEditorStyleValue()
        private set
    var enabledState: CommonEditorStyleEnabledState = CommonEditorStyleEnabledState()
        private set
    /**
     * Replaced only when an update carries a module or version key.
     */
    private var module: String = "content"
    private var version: String = "1.0"

    private val listeners: MutableList<StyleUpdateListener> = ArrayList()

    fun addListener(listener: StyleUpdateListener) {
        // Duplicates, judged by equals, are ignored, so a listener registered twice is still
        // notified once per update.
        if (listeners.contains(listener)) {
            return
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "register: $listener")
        }
        listeners.add(listener)
    }

    fun updateStyles(jsonObject: JSONObject) {
        val gson = Gson()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "start updating common editor styles.")
        }
        val ss = System.currentTimeMillis()
        // Each part is parsed in its own try, so a missing key or malformed part keeps the
        // previous bean for that part while the other parts still update.
        try {
            styleState = gson.fromJson(jsonObject.getJSONObject("state").toString(), CommonEditorStyleState::class.java)
        } catch (th: Throwable) {
            Logger.logIfLoggable(Log.DEBUG, null, th, null)
        }
        try {
            styleValue = gson.fromJson(jsonObject.getJSONObject("value").toString(), CommonEditorStyleValue::class.java)
        } catch (th: Throwable) {
            Logger.logIfLoggable(Log.DEBUG, null, th, null)
        }
        try {
            enabledState = gson.fromJson(jsonObject.getJSONObject("enabled").toString(), CommonEditorStyleEnabledState::class.java)
        } catch (th: Throwable) {
            Logger.logIfLoggable(Log.DEBUG, null, th, null)
        }
        val se = System.currentTimeMillis()
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "end updating common editor styles. costs ${se - ss} ms.")
        }

        if (jsonObject.has("module")) {
            module = jsonObject.optString("module")
        }
        if (jsonObject.has("version")) {
            version = jsonObject.optString("version")
        }
        // Listeners run in registration order on the caller's thread; an exception from one is
        // printed and the rest are still notified.
        for (listener in listeners) {
            try {
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "notify style update to $listener")
                }
                val s = System.currentTimeMillis()
                listener.onStyleUpdated(this)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "notifyUpdate costs ${System.currentTimeMillis() - s} ms.")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun removeAllListeners() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "removeAllListeners")
        }
        listeners.clear()
    }
}
