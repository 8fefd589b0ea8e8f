/*
 * Carries a dark-theme flag between components by broadcast: sendDarkThemeBroadcast packs the flag
 * into an intent with THEME_ACTION, and onReceive, given an intent carrying that extra, logs the
 * process it runs in when INFO logging is on. The extra key is private, so within this code only
 * sendDarkThemeBroadcast builds intents that pass the receiver's check.
 */
package com.evernote.android.arch.appstart.theming

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import logging.core.Logger
import com.evernote.android.arch.appstart.AppProcess
import com.evernote.android.arch.common.visibility.ActivityHolder

class ThemeChangeBroadcastReceiver(
    private val process: AppProcess,
    visibilityTracker: ActivityHolder
) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent, or one without the extra, is ignored with no log.
        if (intent != null && intent.hasExtra(DARK_THEME_KEY)) {
            // The extra is read, but its value is not used here
            intent.getBooleanExtra(DARK_THEME_KEY, false)
            if (Logger.isLoggable(Log.INFO, null)) {
                Logger.log(Log.INFO, null, null, "Current process $process")
            }
        }
    }

    companion object {
        private const val DARK_THEME_KEY =
            "ThemeChangeBroadcastReceiver.DARK_THEME"

        internal const val THEME_ACTION = "com.evernote.util.darktheme.THEME_ACTION"

        @JvmStatic
        fun sendDarkThemeBroadcast(context: Context, isDarkTheme: Boolean) {
            val intent = Intent(THEME_ACTION).apply {
                putExtra(DARK_THEME_KEY, isDarkTheme)
            }
            context.sendBroadcast(intent)
        }
    }
}
