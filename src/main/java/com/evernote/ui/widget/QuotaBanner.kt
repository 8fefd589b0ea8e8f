/*
 * Upsell banner for an account that has reached its upload quota. The constructor stores the
 * dismiss listener where the base buildBanner reads it, and resolves a plural formatter for the
 * activity. buildBanner then fills in the text. Premium users see the PRO upload limit, plus
 * either the reset date or the number of days until renewal. Others see the generic quota text.
 */
package com.evernote.ui.widget

import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import com.evernote.account.ServiceLevel
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.android.component.ComponentResolver
import com.evernote.Prefs.AccountLimitsCache as AccountLimits
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.util.BillingHelper2
import com.obnevio.voicenote.R

/**
 * Upsell banner shown when the account has reached its upload quota.
 */
open class QuotaBanner<T : BetterFragmentActivity>(
    activity: T, fragment: EvernoteFragment, c: ViewGroup,
    isForcedPremium: Boolean,
    l: EvernoteBanner.OnDismissListener?, private var upsellKey: String?
) : UpsellBanner<T>(activity, fragment, c, isForcedPremium) {

    /**
     * Resolved once in init, and used only for the days-until-reset message.
     */
    private val pluralsFormatter: PluralFormatter

    override val trackingKey: String
        get() {
            // A non-null upsellKey replaces the default key in analytics.
            var result = upsellKey ?: TRACKING_KEY
            TextUtils.isEmpty("paywall_discount_quota")
            // no discount tracking key is configured for "paywall_discount_quota"
            val discountTrackingKey = ""
            if (!TextUtils.isEmpty(discountTrackingKey)) {
                result = discountTrackingKey
            }
            return result
        }

    init {
        // Must be set before buildBanner runs, because the base class hands this listener to the
        // new banner.
        this.dismissListener = l

        val componentProvider = ComponentResolver
        val accessor = componentProvider.find(
            activity,
            PluralsProvider::class.java
        )
        pluralsFormatter = accessor.formatter
    }

    override fun buildBanner(): EvernoteBanner? {
        val banner = super.buildBanner() ?: return null
        val res = activity.resources
        banner.setImage(R.drawable.vd_quota_upload_limit)
        if (isPremium) {
            val title = res.getString(
                R.string.premium_quota_reached_alert_title,
                AccountLimits.formatUploadLimit(ServiceLevel.PRO)
            )
            banner.setTitle(title)

            // The !! throws if the activity is null.
            val daysTillReset = BillingHelper2.getDaysUntilRenewal(activity!!.account)
            var description: String
            // "N" in the plural string is replaced by the number of days until the reset
            if (daysTillReset == 0) {
                description = res.getString(R.string.premium_quota_alert_with_reset_time)
                val resetDate = BillingHelper2.getBillingDateText(
                    activity, activity.account.sessionInfo
                )
                description = String.format(description, resetDate)
            } else {
                // For example, 3 days gives the plural form for 3, with "N" replaced by "3".
                description = pluralsFormatter.format(
                    R.string.plural_premium_quota_reached_alert_msg,
                    "N",
                    daysTillReset.toString()
                )
            }
            banner.setDescription(description)
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER)
        } else {
            banner.setTitle(res.getString(R.string.quota_reached_title))
            banner.setDescription(res.getString(R.string.quota_reached_detailed))
            banner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER)
        }
        return banner
    }

    companion object {
        private const val TRACKING_KEY = "ctxt_overquota_banner_exceeded"
    }
}
