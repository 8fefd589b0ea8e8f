/*
 * On an error in the tab icon stream, releases the tab lock first so it is not left held, then
 * logs the error at INFO if that level is loggable.
 */
package com.obnevio.main.view

import android.util.Log
import io.reactivex.functions.Consumer

internal class TabErrorLogConsumer<T>(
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
