/*
 * Base for limit-reached upsell banners. The constructor works out once whether the account counts
 * as premium. buildBanner creates a new banner with close and action wiring, and subclasses call
 * it first, then add their own text. A single listener handles the close, the upgrade or
 * learn-more button, and clicks on the banner itself. It hides the container on dismiss, and on
 * the positive button it opens the tier screen or a learn-more page. Both paths are tracked under
 * the subclass's trackingKey.
 */
package com.evernote.ui.widget

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.evernote.Evernote
import com.evernote.bezier.ClientUtils
import com.evernote.client.AppAccountInfo
import com.evernote.client.analytics.EventTracker2
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.helper.DeviceHelper
import com.obnevio.voicenote.R

/**
 * Base class for banners that offer an upgrade when an account limit is reached.
 */
abstract class UpsellBanner<T : BetterFragmentActivity>
    (protected val activity: T, private val fragment: EvernoteFragment, protected val container: ViewGroup, isForcedPremium: Boolean) {

    protected val account: AppAccountInfo

    protected var isPremium: Boolean = false

    /**
     * Holds the most recently built banner. The click handler reads its dismiss listener from
     * here.
     */
    protected var banner: EvernoteBanner? = null
    protected var dismissListener: EvernoteBanner.OnDismissListener? = null

    protected abstract val trackingKey: String

    /**
     * Business accounts use only hasBusinessPremium and ignore isForcedPremium. Personal accounts
     * count as premium if they are premium or forced.
     */
    init {

        account = fragment.getAccount().sessionInfo
        isPremium = if (account.isBusiness()) {
            account.hasBusinessPremium()
        } else {
            account.isPremium() || isForcedPremium
        }
    }

    open fun buildBanner(): EvernoteBanner? {
        // Returns null, and builds nothing, when the fragment is no longer attached to its
        // activity.
        val trialKey: String?
        if (activity == null || account == null || fragment?.isAttachedToActivity == false) {
            return null
        }

        // A new banner is created on each call, replacing the previous one in the banner field.
        banner = EvernoteBanner(container.context)
        banner!!.useDefaultStyle()
        banner!!.setImageButton(0, R.drawable.ic_banner_close)
        banner!!.enableDismiss()
        banner!!.setOnDismissListener(dismissListener)

        val clickHolder = BannerActionHolder()

        // Premium users get a learn-more action. Others get an upgrade action.
        if (isPremium) {
            banner!!.setLowerBannerAction(activity?.getString(R.string.learn_more), clickHolder.clickListener)
            banner!!.setBannerClickListener(clickHolder.clickListener)
        } else {
            // no paywall discount button text is configured for either banner type
            if (this is NoteSizeBanner<*>) {
                trialKey = ""
            } else if (this is QuotaBanner<*>) {
                trialKey = ""
            } else {
                trialKey = null
            }
            // The upgrade string is used unless trialKey has text.
            var buttonText = if (TextUtils.isEmpty(trialKey)) activity?.getString(R.string.upgrade) else trialKey
            banner?.setLowerBannerAction(buttonText, clickHolder.clickListener)
            banner?.setBannerClickListener(clickHolder.clickListener)
        }

        banner!!.refreshLayout()

        return banner
    }

    /**
     * Class that holds click listeners for the banners
     */
    private inner class BannerActionHolder {

        /**
         * One instance serves as both the lower-button listener and the whole-banner listener. It
         * acts by view id, and an unmatched id does nothing.
         */
        val clickListener = object : EvernoteBanner.BannerClickListener {
            override fun onBannerButtonClick(v: View) {
                val serviceLevel = account.getServiceLevel()
                val tier = ClientUtils.getCurrentTier()

                val analyticsSource = EventTracker2.getCategory(account)

                when (v.id) {
                    // Hiding and emptying the container removes the banner from the screen. The
                    // banner's own dismiss listener is then told, and the dismissal is tracked.
                    R.id.dismiss, R.id.lower_secondary_text_button -> {
                        container.visibility = View.GONE
                        // remove the content of the FrameLayout (container in this case)
                        container.removeAllViews()
                        val bannerDismissListener = banner!!.dismissListener
                        bannerDismissListener?.onDismiss()

                        EventTracker2.trackUpsellEvent(analyticsSource, "dismissed_upsell", trackingKey)
                    }
                    R.id.lower_positive_text_button -> {
                        // Premium users are shown the learn-more page instead.
                        if (!isPremium) {
                            ClientUtils.savePreference(Evernote.getAppContext(), "viewQuotaReached", "action.tracker.upgrade_to_premium")
                            EventTracker2.trackEvent("pro_dialog", "dialog_quota_reached", "go_pro", 0)
                            val upgradeIntent: Intent
                            // With no current tier, no upgrade screen opens. Only an error is
                            // logged.
                            if (tier != null) {
                                upgradeIntent = ClientUtils.createTierIntent(account.getAccount(), activity, tier, trackingKey)
                                // Marks the quota feature to be highlighted on the tier screen.
                                TierCarouselActivity.addHighlightedFeature(upgradeIntent, "QUOTA_LEVEL")
                                activity?.startActivity(upgradeIntent)
                                EventTracker2.trackUpsellEvent(analyticsSource, "accepted_upsell", trackingKey)

                                // Sends a paywall event named after the subclass. Other subclasses
                                // send none.
                                if (this@UpsellBanner is NoteSizeBanner<*>) {
                                    EventTracker2.trackEventWithExtras("paywall", "notesize", "upgrade", null)
                                } else if (this@UpsellBanner is QuotaBanner<*>) {
                                    EventTracker2.trackEventWithExtras("paywall", "quota", "quota_upgrade", null)
                                }

                            } else {
                                LOG.error("Invalid Service Level: $serviceLevel", null)
                            }
                        } else {
                            DeviceHelper.showLearnMore(activity)
                        }
                    }
                }
            }
        }
    }

    companion object {

        protected val LOG = TaggedLogger.forClass(UpsellBanner::class.java)
    }
}
