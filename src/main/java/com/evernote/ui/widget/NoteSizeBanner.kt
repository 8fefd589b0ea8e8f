/*
 * Upsell banner for notes over the size limit. It takes the common close and action setup from
 * UpsellBanner, then adds its own title, description and image. Premium users get a text saying
 * they are already premium. Others get the detailed limit text, with the buttons centred.
 */
package com.evernote.ui.widget

import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragment
import com.obnevio.voicenote.R

/**
 * Upsell banner shown when a note has exceeded the note size limit.
 */
open class NoteSizeBanner<T : BetterFragmentActivity>(
        activity: T,
        fragment: EvernoteFragment,
        c: ViewGroup,
        isForcedPremium: Boolean
) : UpsellBanner<T>(activity, fragment, c, isForcedPremium) {

    /**
     * Key passed to the upsell analytics events that UpsellBanner sends on dismiss and upgrade.
     */
    override val trackingKey: String
        get() {
            var result = TRACKING_KEY
            TextUtils.isEmpty("paywall_discount_note_size")
            // no discount tracking key is configured for "paywall_discount_note_size"
            val discountTrackingKey = ""
            if (!TextUtils.isEmpty(discountTrackingKey)) {
                result = discountTrackingKey
            }
            return result
        }

    override fun buildBanner(): EvernoteBanner? {
        // A null from the base class means the fragment is no longer attached. Nothing is built in
        // that case.
        val banner = super.buildBanner() ?: return null
        val res = activity.resources
        banner.setTitle(res.getString(R.string.note_size_reached_title_upsell))
        if (isPremium) {
            banner.setDescription(res.getString(R.string.note_size_reached_body_already_premium))
        } else {
            val trialMessage = res.getString(R.string.note_size_exceeded_detailed)
            banner.setDescription(trialMessage)
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER)
        }
        banner.setImage(R.drawable.vd_note_over_limit)
        return banner
    }

    companion object {
        private const val TRACKING_KEY = "ctxt_notesize_banner_exceeded"
    }
}
