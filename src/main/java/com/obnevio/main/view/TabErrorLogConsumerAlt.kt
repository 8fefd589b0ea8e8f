package com.obnevio.main.view

import android.util.Log
import i.a.k0.f_2

internal class TabErrorLogConsumerAlt<T>(
    private val tabView: MainTabView
) : f_2<Throwable> {
    /**
     * Same as TabErrorLogConsumer: unlock first, then log at INFO if enabled.
     */
    override fun accept(u: Throwable) {
        tabView.getTabLock().unlock()
        n.c.f.c.a.x(tabView).let {
            if (Log.isLoggable(it, Log.INFO))
                Log.i(it, u.toString())
        }
    }
}
