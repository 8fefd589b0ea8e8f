/*
 * Emits one focused icon for a tab position, then completes. For the feed tab, when focused,
 * logged in and discovery_feed_visible is on, the view's feed focused drawable wins if it is set.
 * Otherwise the cached focused drawable at the position is used. On a miss, the drawable is loaded
 * from the resource id list, sized to its minimum bounds, stored in the cache and then emitted.
 */
package com.obnevio.main.view

import android.graphics.drawable.Drawable
import com.evernote.config.ConfigManager
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class TabFocusedDrawableSource<T>(
    private val tabView: MainTabView,
    private val focused: Boolean,
    private val position: Int
) : ObservableOnSubscribe<Drawable> {
    override fun subscribe(it: ObservableEmitter<Drawable>) {
        if (focused && position==tabView.getFeedTabPosition()){
            val showDiscover = UserProfileManager.isLoggedIn() &&
                ConfigManager.getInstance().getValue("discovery_feed_visible", false)
            if (showDiscover && tabView.getFeedTabDrawableFocused() != null) {
                val d = tabView.getFeedTabDrawableFocused()!!
                it.onNext(d)
                it.onComplete()
                // Returning here stops the cache path, so only one drawable is emitted and
                // onComplete runs once.
                return
            }
        }
        tabView.getTabItemDrawableFocused()[position]?.let { d ->
            it.onNext(d)
        } ?: run {
            tabView.resources.getDrawable(tabView.getTabItemDrawableIntFocused()[position]).apply {
                // setCompoundDrawables draws with the drawable's existing bounds, so a fresh
                // drawable needs them set before use.
                setBounds(0, 0, minimumWidth, minimumHeight)
            }.also{ d ->
                tabView.getTabItemDrawableFocused()[position] = d
            }
            it.onNext(tabView.getTabItemDrawableFocused()[position]!!)
        }
        it.onComplete()
    }
}
