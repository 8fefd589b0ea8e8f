/*
 * For each of the four tabs except selectedIndex, emits a pair of the tab index and its unfocused
 * icon, then completes. The feed tab uses the view's feed unfocused drawable when focusFeedTab is
 * set, the user is logged in, discovery_feed_visible is on and that drawable exists. Every other
 * tab takes the unfocused cache, loading and caching the resource on a miss. Cached and loaded
 * drawables get their minimum size as bounds before emission.
 */
package com.obnevio.main.view

import android.graphics.drawable.Drawable
import com.evernote.config.ConfigManager
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class TabIconSubscriber<T> constructor(
    private val tabView: MainTabView,
    private val selectedIndex: Int,
    private val focusFeedTab: Boolean
) : ObservableOnSubscribe<Pair<Int, Drawable>> {
    override fun subscribe(it: ObservableEmitter<Pair<Int, Drawable>>) {
        // The tab count is fixed at four; for example, selectedIndex 2 emits tabs 0, 1 and 3 in
        // that order.
        repeat(4) { i ->
            if (i != selectedIndex) {
                if (focusFeedTab && i == tabView.getFeedTabPosition()) {
                    val showDiscover = UserProfileManager.isLoggedIn() &&
                        ConfigManager.getInstance().getValue("discovery_feed_visible", false)
                    if (showDiscover && tabView.getFeedTabDrawableUnFocus() != null) {
                        val d = tabView.getFeedTabDrawableUnFocus()!!
                        it.onNext(Pair(i, d))
                        // return@repeat acts as continue: it moves to the next tab without also
                        // emitting the cached icon for this one.
                        return@repeat
                    }
                }

                tabView.getTabItemDrawableUnFocus()[i]?.let { d ->
                    d.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
                    d
                } ?: run {
                    tabView.resources.getDrawable(tabView.getTabItemDrawableIntUnFocus()[i]).apply {
                        setBounds(0, 0, minimumWidth, minimumHeight)
                    }.also{ d ->
                        tabView.getTabItemDrawableUnFocus()[i] = d
                    }
                    tabView.getTabItemDrawableUnFocus()[i]!!
                }.let { d -> it.onNext(Pair(i, d)) }
            }
        }
        it.onComplete()

    }
}
