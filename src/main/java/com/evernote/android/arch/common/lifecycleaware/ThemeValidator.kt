/*
 * Recreates an activity when its night-mode setting changed while it was stopped. On each stop the
 * current dark-theme state is recorded; on the next start it is compared with the present state
 * and the activity is recreated if they differ. The first start after construction does nothing
 * because the recorded state is still UNAVAILABLE. The activity is held weakly, so callbacks after
 * it is collected do nothing.
 */
package com.evernote.android.arch.common.lifecycleaware

import android.util.Log
import androidx.annotation.VisibleForTesting
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import logging.core.Logger
import app.util.isNightModeEnabled
import java.lang.ref.WeakReference

class ThemeValidator @VisibleForTesting constructor(activity: AppCompatActivity) :
    LifecycleObserver {
    private var currentTheme: DarkThemeState = DarkThemeState.UNAVAILABLE
    private val activityRef: WeakReference<AppCompatActivity>

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    internal fun onStart() {
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "${activityRef.get()} :: on start is called")
        }
        activityRef.get()?.run {
            if (currentTheme != DarkThemeState.UNAVAILABLE) {
                // setting is true when the recorded state differs from the present one, e.g.
                // DISABLED recorded at stop and night mode now on.
                val setting = currentTheme != (if (isNightModeEnabled()) DarkThemeState.ENABLED else DarkThemeState.DISABLED)
                if (setting) {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "state is different, recreating")
                    }
                    recreate()
                }
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    internal fun onStop() {
        activityRef.get()?.run {
            currentTheme = (if (isNightModeEnabled()) DarkThemeState.ENABLED else DarkThemeState.DISABLED)
        }
    }

    init {
        activityRef = WeakReference(activity)
        activity.lifecycle.addObserver(this)
    }
}
