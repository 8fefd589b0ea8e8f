/*
 * Groups static helpers used to launch the paywall: they mark intents with extras, build the
 * paywall intent through PaywallIntentFactory and map a requested display type onto one that is
 * supported. The activity itself only declares that it can be PIN locked, and the nested opaque
 * variant adds no members.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.messages2.DisplayType;
import com.evernote.account.ServiceLevel;
import com.evernote.ui.tiers.upgrade.PaywallIntentFactory;
import com.obnevio.voicenote.R;

public class TierCarouselActivity extends BetterFragmentActivity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(TierCarouselActivity.class);
    
    /**
     * Declares no members of its own, so it behaves exactly like the parent activity.
     */
    public static class TierCarouselOpaqueActivity extends TierCarouselActivity {

    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    public static void markFromChoiceScreen(Intent carouselIntent) {
        // Sets a boolean extra that marks the intent as coming from the choice screen.
        carouselIntent.putExtra("extra_from_choice_screen", true);
    }

    public static void addDeepLinkExtras(Intent carouselIntent) {
        carouselIntent.putExtra("EXTRA_LAUNCHED_FROM_DEEP_LINK", true);
    }

    public static void addHighlightedFeature(Intent intent, String featureId) {
        // Both the intent and a non-empty feature id are required; otherwise a warning is logged
        // and the intent is left unchanged.
        if (intent != null && !TextUtils.isEmpty(featureId)) {
            intent.putExtra("extra_highlighted_feature", featureId);
        } else {
            LOG.warn("addHighlightedFeatureToIntent - at least one param is bad; aborting!", null);
        }
    }

    /**
     * Builds the paywall intent; the legacy flag does not change the result.
     */
    public static Intent buildCarouselIntent(AbstractAccount account, Context context,
            boolean maintainLegacyFreeMessagingBehavior, @Nullable ServiceLevel tierToHighlight,
            String offerCode) {
        if (account.getSessionInfo().isFullCarouselEnabled()) {
            // the result is not used
        }

        // The intent depends only on the context, the tier to highlight and the offer code; the
        // account and the legacy flag do not change it.
        return PaywallIntentFactory.INSTANCE.getPaywallIntent(context, tierToHighlight, offerCode);
    }

    /**
     * Same as {@link #buildCarouselIntent}, used for the modal upsell screen.
     */
    public static Intent buildCarouselIntentCopy(AbstractAccount account, Context context,
                                             boolean maintainLegacyFreeMessagingBehavior, @Nullable ServiceLevel tierToHighlight,
                                             String offerCode) {
        if (account.getSessionInfo().isFullCarouselEnabled()) {
            // the result is not used
        }

        // Built exactly as in buildCarouselIntent, with the same three inputs.
        return PaywallIntentFactory.INSTANCE.getPaywallIntent(context, tierToHighlight, offerCode);
    }

    static {
        Evernote.getAppContext().getResources()
                .getDimension(R.dimen.carousel_tablet_page_max_elevation);
    }

    /**
     * Resolves the display variation; unsupported ones fall back to FULLSCREEN1BUTTON_DISMISS.
     */
    public static DisplayType resolveSplitTestVariation(AppAccountInfo appAccountInfo,
            DisplayType variationDefault,
            String managedActiveSenseProfileOfferCode) {
        // A null variation falls back to FULLSCREEN1BUTTON_DISMISS before anything else is read.
        if (variationDefault == null) {
            LOG.warn("resolveTsdVariation - variation is null; returning FULLSCREEN1BUTTON_DISMISS", null);
            return DisplayType.FULLSCREEN1BUTTON_DISMISS;
        }

        LOG.debug("determineSplitTestGroup - offerCode = " + managedActiveSenseProfileOfferCode, null);

        // the result does not change the outcome
        BillingUtil.isAmazon();
        LOG.debug("determineSplitTestGroup - isAmazon() is true; defaulting to organic expanded", null);

        // The seven listed types are returned unchanged; any other type is logged and resolves to
        // FULLSCREEN1BUTTON_DISMISS.
        switch (variationDefault) {
            case FULLSCREEN1BUTTON_DISMISS:
            case HERO_COLOR_DOUBLE_DISMISS:
            case HERO_COLOR_DISMISS:
            case HERO_COLOR_SWIPE_AWAY:
            case HERO_IMAGE_DOUBLE_DISMISS:
            case HERO_IMAGE_DISMISS:
            case HERO_IMAGE_SWIPE_AWAY:
                return variationDefault;
            default:
                LOG.debug("Given " + variationDefault.name()
                        + " which is unsupported. Will resolve as: "
                        + "FULLSCREEN1BUTTON_DISMISS", null);
                break;
        }

        return DisplayType.FULLSCREEN1BUTTON_DISMISS;
    }
}
