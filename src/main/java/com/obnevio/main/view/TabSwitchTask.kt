package com.obnevio.main.view

import android.graphics.drawable.Drawable
import i.a.k0.a

/**
 * One tab switch: loads the focused icon for tabIndex, then selects the tab.
 */
internal class TabSwitchTask(
    val tabView: MainTabView,
    val tabIndex: Int
) : a {

    override fun run() {
        // Icon, error and completion are handled by separate callbacks; each of the last two ends
        // by releasing the tab lock.
        this@TabSwitchTask.tabView.createTabIconObservable(this@TabSwitchTask.tabIndex).w0(
            TabDrawableConsumer<Drawable>(this),
            TabSwitchErrorHandler,
            TabSelectAction<Boolean>(this),
            i.a.l0.b.a.e()
        )
    }

}
