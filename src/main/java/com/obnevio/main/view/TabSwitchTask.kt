/*
 * Action that, when run, subscribes to the view's icon observable for tabIndex. Each drawable goes
 * to TabDrawableConsumer, an error goes to TabErrorLogConsumer, and completion goes to
 * TabSelectAction.
 */
package com.obnevio.main.view

import android.graphics.drawable.Drawable
import io.reactivex.functions.Action

internal class TabSwitchTask(
    val tabView: MainTabView,
    val tabIndex: Int
) : Action {

    override fun run() {
        this@TabSwitchTask.tabView.createTabIconObservable(this@TabSwitchTask.tabIndex).subscribe(
            TabDrawableConsumer<Drawable>(this),
            TabErrorLogConsumer<Throwable>(tabView),
            TabSelectAction<Boolean>(this),
            io.reactivex.internal.functions.Functions.emptyConsumer()
        )
    }

}
