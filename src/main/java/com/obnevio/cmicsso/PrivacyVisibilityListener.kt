/*
 * Mirrors the privacy panel onto the activity's overlay view, showing it with the panel and hiding
 * it with the panel. Both callbacks clear the privacy-checked flag first, and a null overlay is
 * skipped.
 */
package com.obnevio.cmicsso

import android.view.View
import com.obnevio.privacy.PrivacyPanelListener

class PrivacyVisibilityListener internal constructor(
    private val activity: QuickLoginActivity
) : PrivacyPanelListener {

    override fun onPanelShown() {
        QuickLoginActivity.setPrivacyChecked(activity, false)
        val overlay = QuickLoginActivity.getOverlayView(activity)
        overlay?.visibility = View.VISIBLE
    }

    override fun onPanelHidden() {
        QuickLoginActivity.setPrivacyChecked(activity, false)
        val overlay = QuickLoginActivity.getOverlayView(activity)
        overlay?.visibility = View.GONE
    }
}
