/*
 * Same behaviour as TabErrorLogConsumer: it unlocks the tab lock on a stream error, then logs at
 * INFO when that level is enabled for the view's tag.
 */
package com.obnevio.main.view

import android.util.Log
import io.reactivex.functions.Consumer

internal class TabErrorLogConsumerAlt<T>(
    private val tabView: MainTabView
) : Consumer<Throwable> {
    override fun accept(u: Throwable) {
        tabView.getTabLock().unlock()
        tabView.loggerTag.let {
            if (Log.isLoggable(it, Log.INFO))
                Log.i(it, u.toString())
        }
    }
}
