/*
 * Runs when the tab icon stream completes. It marks the tab selected in the view, tracks a click
 * event for the tab, and switches the fragment provider to that tab's fragment. Only after the
 * switch returns does it release the tab lock.
 */
package com.obnevio.main.view

import com.evernote.client.analytics.EventTracker2
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager
import com.obnevio.main.bean.MainRxBean
import com.evernote.config.ConfigManager
import com.obnevio.rxbus.RxBus
import io.reactivex.functions.Action

internal class TabSelectAction<T>(
    private val task: TabSwitchTask
) : Action {

    override fun run() {
        task.let{
            it.tabView.updateSelectedTab(it.tabIndex)
            // The when picks the fragment by index; any index outside 0 to 3 passes null to
            // switchFragment.
            it.tabView.getFragmentProvider().switchFragment(when(it.tabIndex) {
                0 -> {
                    EventTracker2.trackEvent("redesign", "homepage", "homepage_click", null)
                    it.tabView.getFragmentProvider().getHomeFragment()
                }

                1 -> {
                    EventTracker2.trackEvent("redesign", "homepage", "search_click", null)
                    // The search tab also posts a MainRxBean with code 3 on the default RxBus
                    // before the fragment switch.
                    val rxBean = MainRxBean()
                    rxBean.setCode(3)
                    RxBus.getDefault().post(rxBean)
                    it.tabView.getFragmentProvider().getSearchFragment()
                }

                2 -> {
                    // Tab 2 shows the EverHub home only when logged in and discovery_feed_visible
                    // is true (default false), otherwise the shortcut list. This is the same test
                    // the icon sources use for the feed drawables.
                    val showDiscover = UserProfileManager.isLoggedIn() &&
                        ConfigManager.getInstance().getValue("discovery_feed_visible", false)
                    if (showDiscover) {
                        EventTracker2.trackEvent("redesign", "homepage", "everhub_click", null)
                        it.tabView.getFragmentProvider().getEverHubHomeFragment()
                    }

                    else {
                        EventTracker2.trackEvent("redesign", "homepage", "shortcut_click", null)
                        it.tabView.getFragmentProvider().getShortcutListFragment()
                    }
                }

                3 -> {
                    EventTracker2.trackEvent("redesign", "homepage", "my_click", null)
                    it.tabView.getFragmentProvider().getMineFragment()
                }

                else -> null
            })

            // Pairs with the unlock in the error consumer, so the lock is released at either end
            // of the icon stream.
            it.tabView.getTabLock().unlock()
        }
    }
}
