/*
 * Loads the home recommend banner preference screen. It attaches RecommendBannerClickListener to
 * the on/off checkbox, so each toggle is tracked. If no preference has that key, no listener is
 * set.
 */
package com.evernote.ui.widget

import android.os.Bundle
import com.evernote.ui.EvernotePreferenceFragment
import com.obnevio.voicenote.R

class HomeRecommendBannerPreferenceFragment : EvernotePreferenceFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.home_recommend_banner_preferences)
        val checkBoxPreference = findPreference("HOME_RECOMMEND_BANNER_ON_OFF")
        checkBoxPreference?.onPreferenceClickListener = RecommendBannerClickListener
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
