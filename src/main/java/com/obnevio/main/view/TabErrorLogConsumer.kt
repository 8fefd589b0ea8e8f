package com.obnevio.main.view

import android.util.Log
import i.a.k0.f_2

internal class TabErrorLogConsumer<T>(
    private val tabView: MainTabView
) : f_2<Throwable> {
    /**
     * Releases the tab lock so a failed switch does not block later ones, then logs at INFO if
     * that level is enabled.
     */
    override fun accept(u: Throwable) {
        tabView.getTabLock().unlock()
        n.c.f.c.a.x(tabView).let {
            if (Log.isLoggable(it, Log.INFO))
                Log.i(it, u.toString())
        }
    }
}
