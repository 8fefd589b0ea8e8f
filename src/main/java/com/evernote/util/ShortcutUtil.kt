/*
 * Sets the contract for a shortcut cache that can be refreshed, read as a key set or as a
 * key-to-state map, and cleared. getNoOp offers one shared no-op implementation.
 * notifyShortcutsUpdated announces a change by broadcasting a fixed action from the application
 * context, then requesting a sync.
 */
package com.evernote.util

import android.content.Context
import android.content.Intent
import com.evernote.client.SyncService

abstract class ShortcutUtil {

    interface ShortcutListener {
        fun onShortcutsUpdated()
    }

    abstract fun refresh(force: Boolean)

    abstract fun getShortcutKeys(): Set<String>

    abstract fun getStates(): Map<String, Boolean>

    abstract fun clearCache()

    companion object {

        // Each method only logs at level 5; the getters return a new empty collection on every
        // call, so a holder of this object sees no shortcuts and refresh changes nothing.
        private val NO_OP = object : ShortcutUtil() {

            override fun refresh(force: Boolean) {
                if (logging.core.Logger.isLoggable(5, null)) logging.core.Logger.log(5, null, null, "Called on no-op shortcut util")
            }

            override fun clearCache() {
                if (logging.core.Logger.isLoggable(5, null)) logging.core.Logger.log(5, null, null, "Called on no-op shortcut util")
            }

            override fun getStates(): Map<String, Boolean> {
                if (logging.core.Logger.isLoggable(5, null)) logging.core.Logger.log(5, null, null, "Called on no-op shortcut util")
                return HashMap()
            }

            override fun getShortcutKeys(): Set<String> {
                if (logging.core.Logger.isLoggable(5, null)) logging.core.Logger.log(5, null, null, "Called on no-op shortcut util")
                return HashSet()
            }
        }

        fun getNoOp(): ShortcutUtil {
            return NO_OP
        }

        @JvmStatic
        fun notifyShortcutsUpdated(context: Context, syncContext: String) {
            // Receivers get the broadcast before the sync is requested; syncContext is passed
            // through to the sync request unchanged.
            val intent = Intent("com.obnevio.voicenote.action.SHORTCUTS_UPDATED")
            val globalContext = context.applicationContext
            globalContext.sendBroadcast(intent)
            SyncService.requestSync(context.applicationContext, null, syncContext)
        }
    }
}
