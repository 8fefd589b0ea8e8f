/*
 * Logs an analytics event each time the recommended banner setting is switched on or off.
 */
package com.evernote.ui.widget

import android.preference.Preference
import com.evernote.client.analytics.EventTracker2
import com.evernote.ui.EvernoteCheckBoxPreference

object RecommendBannerClickListener : Preference.OnPreferenceClickListener {

    /**
     * The platform toggles a checkbox preference before calling this listener, so isChecked
     * already holds the new state. The cast throws for any other preference type. Returning true
     * marks the click as handled.
     */
    override fun onPreferenceClick(preference: Preference?): Boolean {
        if (((preference as EvernoteCheckBoxPreference).isChecked)) { // on
            EventTracker2.trackEvent("user_setting", "Recommended_banner", "on", 0)
        } else { // off
            EventTracker2.trackEvent("user_setting", "Recommended_banner", "off", 0)
        }
        return true
    }
}
