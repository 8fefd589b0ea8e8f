/*
 * If the fragment has an activity, opens the tier carousel for the current account at the PRO
 * level. It records an upsell acceptance event either way.
 */
package com.evernote.ui.note

import android.text.TextUtils
import com.evernote.client.analytics.EventTracker2
import com.evernote.account.ServiceLevel
import com.evernote.ui.TierCarouselActivity
import com.evernote.util.AppLocator

class TemplateUpsellRunnable internal constructor(private val fragment: CeNoteFragment) : Runnable {
    override fun run() {
        // The account comes from the global account manager, not from the fragment.
        val account = AppLocator.accountManager().currentAccount
        val level = ServiceLevel.PRO
        if (fragment.mActivity != null) {
            TextUtils.isEmpty("paywall_discount_templates")
            val origin = if (TextUtils.isEmpty("")) "save_as_custom_template" else ""
            val intent = TierCarouselActivity.buildCarouselIntent(account, fragment.mActivity, true, level, origin)
            fragment.mActivity.startActivity(intent)
        }

        EventTracker2.trackEvent("templates", "click_accept_upsell", "create_custom_template", null)
    }
}
