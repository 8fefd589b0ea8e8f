/*
 * Shows the hub home screen: a strip with two tabs and a search icon. The first tab is labelled
 * home. Choosing the second tab records nothing, and 300 ms later the tab stored in tabPosition is
 * selected again. The search icon opens the note search screen and logs a click event. Every
 * lookup goes through requireView(), so this setup works only while the fragment's view exists.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evernote.client.analytics.EventTracker2
import com.google.android.material.tabs.TabLayout
import com.obnevio.base.BaseFragment
import com.obnevio.voicenote.R

class EverHubHomeFragment : BaseFragment() {

    /**
     * Index of the last selected tab other than the second one. It starts at 0, and with only the
     * two tabs added here it can only be 0, so the delayed jump returns to the home tab.
     */
    private var tabPosition: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ever_hub_home_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab layout is passed only so the indicator's layout params resolve. attachToRoot is
        // false because setCustomView hands the view to the new tab.
        var tabHomeIndicator = LayoutInflater.from(context).inflate(R.layout.everhub_tab_indicator_item, requireView().findViewById(R.id.hub_tab_layout), false)
        (tabHomeIndicator.findViewById<View>(R.id.tab_name) as TextView).setText(R.string.main_tab_home)
        requireView().findViewById<TabLayout>(R.id.hub_tab_layout)!!.addTab(requireView().findViewById<TabLayout>(R.id.hub_tab_layout)!!.newTab().setCustomView(tabHomeIndicator))
        // No label is set on this indicator, so it shows only what the indicator layout itself
        // holds.
        var secondTabIndicator = LayoutInflater.from(context).inflate(R.layout.everhub_tab_indicator_item, requireView().findViewById(R.id.hub_tab_layout), false)
        requireView().findViewById<TabLayout>(R.id.hub_tab_layout)!!.addTab(requireView().findViewById<TabLayout>(R.id.hub_tab_layout)!!.newTab().setCustomView(secondTabIndicator))

        requireView().findViewById<TabLayout>(R.id.hub_tab_layout)!!.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Selecting the second tab switches back to the last selected tab after a short delay
                if (tab?.position == 1) {
                    try {
                        requireView().findViewById<TabLayout>(R.id.hub_tab_layout)!!.postDelayed({
                            // This uses the nullable view instead of requireView(), so if the view
                            // is destroyed within the 300 ms the jump is skipped rather than
                            // throwing.
                            this@EverHubHomeFragment.view?.findViewById<TabLayout>(R.id.hub_tab_layout)?.getTabAt(tabPosition)?.select()
                        }, 300)
                    } catch (exception: Throwable) {
                    }
                } else {
                    try {
                        // A null tab makes !! throw; the catch swallows it and leaves tabPosition
                        // unchanged.
                        tabPosition = tab!!.position
                    } catch (exception: Throwable) {
                    }
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

        requireView().findViewById<ImageView>(R.id.everhub_search)!!.setOnClickListener {
            EverHubNoteSearchActivity.start(getHostActivity())
            EventTracker2.trackEvent("discover", "shitang", "click_search", null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
