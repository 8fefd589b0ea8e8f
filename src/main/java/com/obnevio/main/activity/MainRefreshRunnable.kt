/*
 * Runnable that switches the main tab view to its fallback icon.
 */
package com.obnevio.main.activity

class MainRefreshRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.mainTabView.showFallbackIcon()
    }
}
