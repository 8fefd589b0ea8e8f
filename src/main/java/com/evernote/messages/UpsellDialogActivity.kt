/*
 * Decides whether a search or quota upsell dialog may appear and builds that dialog. The producer
 * classes check eligibility and launch the activity with an EXTRA_DIALOG naming the card. onCreate
 * checks eligibility again, picks a tier, resources and tracking context, then sets up the header,
 * title, body and buttons. A companion flag, isShowingDialog, shared by all instances, is set when
 * showSearchUpsellDialog requests a dialog. That flag is cleared on dismissal or on the upgrade
 * path. "Not now" tracks a dismissal, while upgrade tracks acceptance and opens the tier carousel.
 */
package com.evernote.messages

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.evernote.Evernote
import com.evernote.Prefs
import com.evernote.client.AppAccountInfo
import com.evernote.client.AbstractAccount
import com.evernote.client.analytics.EventTracker2
import com.evernote.logging.tagged.TaggedLogger
import com.evernote.account.ServiceLevel
import com.evernote.font.FontFace
import com.evernote.messages.MessageCard.CardKey.QUOTA_UPSELL
import com.evernote.messages.MessageCard.CardKey.SEARCH_UPSELL
import com.evernote.messages.MessageCard.CardState.DISMISSED
import com.evernote.ui.TierCarouselActivity
import com.evernote.ui.dialog.MaterialLargeDialogActivity
import com.evernote.ui.helper.DeviceHelper
import com.evernote.ui.helper.IntentBuilder
import com.evernote.ui.widget.TextAppearanceSpan2
import com.evernote.util.AppLocator
import com.evernote.util.UpsellUtil
import com.evernote.AppPrefs
import com.obnevio.voicenote.R

open class UpsellDialogActivity : MaterialLargeDialogActivity() {

    companion object {
        protected val logger = TaggedLogger.forClass(UpsellDialogActivity::class.java)

        /**
         * Gates the diagnostic logging in this companion; it is true whenever the build is not a
         * custom build.
         */
        private val debug = !Evernote.isCustomBuild()

        /**
         * While this is true, showSearchUpsellDialog refuses to request another dialog.
         * dismissUpsell and onUpsellClosed reset it to false.
         */
        private var isShowingDialog = false

        @JvmStatic
        @Synchronized
        fun setIsShowingDialog(
            b: Boolean
        ) {
            isShowingDialog = b
        }

        /**
         * Shown only when the card isn't dismissed, the account is promotion-eligible and holds
         * at least 10 notes; exactly 10 notes passes.
         */
        protected fun shouldShowQuotaUpsell(
            accountInfo: AppAccountInfo
        ): Boolean {
            val dialogStateOkay = MessageManager.getInstance2().getState(QUOTA_UPSELL) != DISMISSED
            val isUserEligibleForPromotion = !accountInfo.isPremium()
            val hasOver10Notes = accountInfo.getNoteCountStored() >= 10
            if (debug) {
                logger.debug(
                    "showQuotaUpsell - dialogStateOkay = " + dialogStateOkay + "; isUserEligibleForPromotion = " + isUserEligibleForPromotion + "; hasOver10Notes = " + hasOver10Notes,
                    null
                )
            }
            return dialogStateOkay && isUserEligibleForPromotion && hasOver10Notes
        }

        /**
         * Same checks as the quota version but with no note-count threshold: true when the
         * SEARCH_UPSELL card is not dismissed and the account is not premium.
         */
        protected fun shouldShowSearchUpsell(
            accountInfo: AppAccountInfo
        ): Boolean {
            val dialogStateOkay = MessageManager.getInstance2().getState(SEARCH_UPSELL) != DISMISSED
            val isUserEligibleForPromotion = !accountInfo.isPremium()
            if (debug) {
                logger.debug(
                    "showSearchUpsell - dialogStateOkay = " + dialogStateOkay + "; isUserEligibleForPromotion = " + isUserEligibleForPromotion,
                    null
                )
            }
            return dialogStateOkay && isUserEligibleForPromotion
        }

        /**
         * Runs its checks in a fixed order: null account, the preference switch, the showing flag,
         * the global cool-down, then eligibility. The first failing check ends the call. Only when
         * all of them pass are the flag set, the cool-down stamped and the dialog requested from
         * MessageManager.
         */
        @JvmStatic
        fun showSearchUpsellDialog(
            context: Context,
            account: AbstractAccount?,
            trigger: InAppMessage.Trigger
        ): Boolean {
            if (account == null) {
                // This null-account log depends on AppLocator's debug-build check, not on the
                // companion debug flag.
                if (AppLocator.features().isDebugBuild()) {
                    logger.debug("showSearchUpsellDialog - account info is null", null)
                }
                return false
            }
            // A disabled preference returns without logging, ahead of every other check.
            if (!AppPrefs.searchUpsellDialogEnabled.value()) {
                return false
            } else if (isShowingDialog) {
                if (debug) {
                    logger.debug("showSearchUpsellDialog - sIsShowingDialog is true; returning false", null)
                }
                return false
            } else if (!UpsellUtil.shouldCheckUpsell()) {
                if (debug) {
                    logger.debug("showSearchUpsellDialog - hasn't elapsed global cool down yet, return false", null)
                }
                return false
            } else if (shouldShowSearchUpsell(account.getAccountInfo())) {
                // The flag is raised before the dialog is requested, so a second call before
                // dismissal is refused by the check above.
                isShowingDialog = true
                if (debug) {
                    logger.debug("showSearchUpsellDialog - showing SEARCH_UPSELL dialog", null)
                }
                // The search cool-down time is stamped only on this path, where a dialog is
                // actually requested.
                AppPrefs.docSearchGlobalCoolDownTime.setToNow()
                MessageManager.getInstance2().showDialogInternal(context, account, SEARCH_UPSELL, trigger)
                return false
            } else {
                if (debug) {
                    logger.debug("showSearchUpsellDialog - showSearchUpsell() returned false; not showing upsell", null)
                }
                return false
            }
        }

    }

    /**
     * Passed to every trackUpsell call. It is filled in onCreate, so it stays null if the activity
     * finishes early as ineligible.
     */
    protected var userIdentifier: String? = null
    /**
     * Set per branch in onCreate and sent with the saw, dismissed and accepted events and to the
     * tier carousel.
     */
    protected var trackingContext: String? = null
    /**
     * Chosen in onCreate from EXTRA_DIALOG and exposed through getUpsellType. It stays null when
     * the activity finishes as ineligible.
     */
    private var upsellType: MessageCard.CardKey? = null

    override fun getUpsellType(): MessageCard.CardKey? {
        return upsellType
    }

    /**
     * Extends the base dismissal by clearing the shared flag and tracking "dismissed_upsell"; the
     * negative button routes here.
     */
    protected override fun dismissUpsell() {
        super.dismissUpsell()
        isShowingDialog = false
        EventTracker2.trackUpsell(userIdentifier, "dismissed_upsell", trackingContext)
    }

    /**
     * Eligibility is checked again here, separately from the producer's wantToShow. Any mismatch
     * finishes the activity before any view setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var cardName: String? = null
        // With no intent, cardName stays null and neither branch below matches, so the activity
        // finishes.
        if (getIntent() != null) {
            cardName = getIntent().getStringExtra("EXTRA_DIALOG")
            logger.info("onCreate with intent EXTRA_DIALOG: $cardName", null)
        }
        // The extra must equal the enum name exactly, as the producers write it with .name.
        // SEARCH_UPSELL is tested first.
        if (SEARCH_UPSELL.name == cardName && shouldShowSearchUpsell(getAccount().getAccountInfo())) {
            upsellType = SEARCH_UPSELL
        } else if (QUOTA_UPSELL.name == cardName && shouldShowQuotaUpsell(getAccount().getAccountInfo())) {
            upsellType = QUOTA_UPSELL
        } else {
            logger.info("Not eligible for upsell, should not show dialog, finish activity.", null)
            // The return skips all header, text and button setup below.
            finish()
            return
        }
        val isSearchUpsell = upsellType == SEARCH_UPSELL
        val accountInfo = getAccount().getAccountInfo()
        // Search upsells always get PREMIUM, and so do quota upsells for PLUS accounts. For other
        // quota cases, a usage amount above 25 gives PREMIUM, and 25 or less gives PLUS. Example:
        // quota upsell with usage 30 gives PREMIUM; with usage 25 it gives PLUS.
        val tier =
            if (!isSearchUpsell && accountInfo.getServiceLevel() !== ServiceLevel.PLUS) if (DeviceHelper.getUsage(accountInfo).getAmount() > 25) ServiceLevel.PREMIUM else ServiceLevel.PLUS else ServiceLevel.PREMIUM
        // The header color follows the tier: green for PREMIUM, the plus-dialog background
        // otherwise.
        val backgroundColorRes = if (tier === ServiceLevel.PREMIUM) R.color.v6_green else R.color.upsell_plus_dialog_bg
        val textResId: Int
        val animRes: Int
        val titleRes: Int
        val bodyRes: Int
        userIdentifier = getAccount().getUserId().toString()
        // Search resources are fixed and always use the premium highlight, matching the PREMIUM
        // tier chosen above for search.
        if (isSearchUpsell) {
            animRes = R.raw.search_docs
            titleRes = R.string.search_upsell_dialog_title
            bodyRes = R.string.search_upsell_dialog_text
            textResId = R.string.upsell_dialog_message_hightlight_premium
            trackingContext = "ctxt_docsearch_dialog_attach"
            TextUtils.isEmpty("paywall_discount_doc_search")
        } else {
            titleRes = R.string.quota_upsell_dialog_title
            // Quota text, animation and tracking context follow the tier, so a PLUS tier gets the
            // plus variants throughout.
            if (tier === ServiceLevel.PREMIUM) {
                textResId = R.string.upsell_dialog_message_hightlight_premium
                animRes = R.raw.upsell_quota_premium
                bodyRes = R.string.quota_upsell_premium_dialog_text
                trackingContext = "ctxt_nearquota_dialog_attach_premium"
            } else {
                textResId = R.string.upsell_dialog_message_hightlight_plus
                trackingContext = "ctxt_nearquota_dialog_attach_plus"
                animRes = R.raw.upsell_quota_plus
                bodyRes = R.string.quota_upsell_plus_dialog_text
            }
            TextUtils.isEmpty("paywall_discount_quota")
        }
        val upgradeButtonWithOfferText = if (TextUtils.isEmpty("")) getString(R.string.upgrade) else ""
        trackingContext = if (TextUtils.isEmpty("")) trackingContext else ""
        setHeaderBackgroundColor(getResources().getColor(backgroundColorRes))
        setHeaderAnimation(animRes)
        // The cast requires the base class's animation view to sit in a parent that gives
        // MarginLayoutParams; otherwise it throws ClassCastException.
        val lottieParams = headerAnimationView.getLayoutParams() as ViewGroup.MarginLayoutParams
        // The animation view gets fixed width and height from dimens, and its vertical margins are
        // zeroed before the params are set back.
        lottieParams.width = getResources().getDimension(R.dimen.upsell_icon_width).toInt()
        lottieParams.height = getResources().getDimension(R.dimen.upsell_icon_height).toInt()
        lottieParams.topMargin = 0
        lottieParams.bottomMargin = 0
        headerAnimationView.setLayoutParams(lottieParams)
        val title = setDialogTitle(titleRes)
        title.setTypeface(FontFace.ROBOTO_REGULAR.getTypeface(this))
        title.setTextAppearance(this, R.style.upsell_dialog_title)
        // The body string formats bodyRes with the chosen tier's upload limit. textResId and the
        // regular and bold spans go along to the base class's setDialogMessage.
        val body = setDialogMessage(
            getString(bodyRes, Prefs.AccountLimitsCache.formatUploadLimit(tier)),
            textResId,
            TextAppearanceSpan2(this, R.style.upsell_dialog_message),
            TextAppearanceSpan2(this, R.style.upsell_dialog_message_bold)
        )
        body.setTypeface(FontFace.ROBOTO_REGULAR.getTypeface(this))
        // Showing the dialog is tracked twice: as "saw_upsell" with the tracking context, and as a
        // paywall quota_show event, for search upsells as well.
        EventTracker2.trackUpsell(userIdentifier, "saw_upsell", trackingContext)
        EventTracker2.trackEvent("paywall", "quota", "quota_show", null as Long?)
        // "Not now" goes through dismissUpsell, which clears the flag and tracks the dismissal.
        setNegativeButton(R.string.card_not_now, View.OnClickListener { dismissUpsell() })
        // Upgrade tracks acceptance, opens the tier carousel for the chosen tier, then closes
        // without the dismissed tracking.
        setPositiveButton(
            upgradeButtonWithOfferText,
            View.OnClickListener {
                EventTracker2.trackEvent("paywall", "quota", "quota_upgrade", null as Long?)
                EventTracker2.trackUpsell(this@UpsellDialogActivity.userIdentifier, "accepted_upsell", this@UpsellDialogActivity.trackingContext)
                // The carousel highlights SEARCH for search upsells and QUOTA_LEVEL for quota
                // upsells.
                val deepLink = if (isSearchUpsell) "SEARCH" else "QUOTA_LEVEL"
                val intent =
                    TierCarouselActivity.buildCarouselIntent(getAccount(), this@UpsellDialogActivity, true, tier, this@UpsellDialogActivity.trackingContext)
                TierCarouselActivity.addHighlightedFeature(intent, deepLink)
                startActivity(intent)
                // Only the base dismissal; the upgrade path must not be tracked as a dismissed upsell
                super.dismissUpsell()
                onUpsellClosed(false)
            }
        )
    }

    /**
     * Always clears the shared flag; "dismissed_upsell" is tracked only when wasDismissed is true,
     * and the upgrade path passes false.
     */
    protected fun onUpsellClosed(wasDismissed: Boolean) {
        isShowingDialog = false
        if (wasDismissed) {
            EventTracker2.trackUpsell(userIdentifier, "dismissed_upsell", trackingContext)
        }
    }

    /**
     * In-app message hook for the quota upsell. wantToShow applies the quota check, and showDialog
     * launches this activity with QUOTA_UPSELL's name, which onCreate checks again. The dialog
     * listener is unused and updateStatus does nothing.
     */
    class QuotaUpsellDialogProducer : InAppMessage {

        override fun wantToShow(
            context: Context,
            account: AbstractAccount,
            trigger: InAppMessage.Trigger
        ): Boolean {
            return shouldShowQuotaUpsell(account.getAccountInfo())
        }

        override fun showDialog(
            context: Context,
            account: AbstractAccount,
            dialogListener: MessageCard.CardKey.DialogListener
        ): Boolean {
            // Only the card name is passed as an extra; onCreate reads the account itself.
            val intent = IntentBuilder(UpsellDialogActivity::class.java)
                .withStringExtra("EXTRA_DIALOG", QUOTA_UPSELL.name)
            intent.start(context)
            // Returns true as soon as the start is issued, whatever onCreate later decides.
            return true
        }

        override fun updateStatus(
            messageManager: MessageManager,
            account: AbstractAccount,
            newStatus: MessageCard.CardStatusEvent,
            context: Context
        ) {
            // do nothing
        }
    }

    /**
     * Same as the quota producer, but for SEARCH_UPSELL: it applies the search check and launches
     * the activity with SEARCH_UPSELL's name.
     */
    class SearchUpsellDialogProducer : InAppMessage {

        override fun wantToShow(
            context: Context,
            account: AbstractAccount,
            trigger: InAppMessage.Trigger
        ): Boolean {
            return shouldShowSearchUpsell(account.getAccountInfo())
        }

        override fun showDialog(
            context: Context,
            account: AbstractAccount,
            dialogListener: MessageCard.CardKey.DialogListener
        ): Boolean {
            val intent = IntentBuilder(UpsellDialogActivity::class.java)
                .withStringExtra("EXTRA_DIALOG", SEARCH_UPSELL.name)
            intent.start(context)
            // True is returned once the activity is started, even if onCreate later finishes it as
            // ineligible.
            return true
        }

        override fun updateStatus(
            messageManager: MessageManager,
            account: AbstractAccount,
            newStatus: MessageCard.CardStatusEvent,
            context: Context
        ) {
            // do nothing
        }
    }
}
