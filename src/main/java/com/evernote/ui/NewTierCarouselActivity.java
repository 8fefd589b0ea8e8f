/*
 * Static factory methods that build paywall intents through PaywallIntentFactory, plus a helper
 * that tags an intent with a feature to highlight. The plain, basic, flag and details variants all
 * funnel into buildIntent, which passes only the context, popup service level, source and two URLs
 * on to the factory. The plain and basic variants pass null for both URLs.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.account.ServiceLevel;
import com.evernote.ui.tiers.upgrade.PaywallIntentFactory;

public class NewTierCarouselActivity extends BetterFragmentActivity {

    private static Intent buildIntent(Context context, @Nullable ServiceLevel popupServiceLevel, String source, String billingUrl, String upgradeUrl) {
        return PaywallIntentFactory.INSTANCE.getPaywallIntentWithCodes(context, popupServiceLevel, source, billingUrl, upgradeUrl);
    }

    /**
     * Delegates straight to the factory's offer intent for the given feature, without going
     * through buildIntent.
     */
    public static Intent createFeatureIntent(Context context, String highlightFeature) {
        return PaywallIntentFactory.INSTANCE.getOfferIntent(context, highlightFeature);
    }

    public static void addHighlightedFeature(Intent intent, String highlightFeature) {
        // A null or empty feature leaves the intent unchanged and only logs a warning.
        if (TextUtils.isEmpty(highlightFeature)) {
            LOGGER.warn("addHighlightedFeatureToIntent - at least one param is bad; aborting!", null);
            return;
        }
        // Stored under extra_highlighted_feature, the key a reader of this intent must use.
        intent.putExtra("extra_highlighted_feature", highlightFeature);
    }

    public static Intent createPlainIntent(AbstractAccount account, Context context, boolean forceToTrialCarousel, @Nullable ServiceLevel popupServiceLevel, String source) {
        return buildIntent(context, popupServiceLevel, source, null, null);
    }

    public static Intent createBasicIntent(AbstractAccount account, Context context, boolean forceToTrialCarousel, @Nullable ServiceLevel popupServiceLevel, String source) {
        return buildIntent(context, popupServiceLevel, source, null, null);
    }

    public static Intent createIntentWithFlag(AbstractAccount account, Context context, boolean forceToTrialCarousel, @Nullable ServiceLevel popupServiceLevel,
                                              String source, String billingUrl, String upgradeUrl, boolean attachUpgradingUser) {
        return buildIntent(context, popupServiceLevel, source, billingUrl, upgradeUrl);
    }

    public static Intent createIntentWithDetails(AbstractAccount account, Context context, boolean forceToTrialCarousel, @Nullable ServiceLevel popupServiceLevel,
                                                 String source, String billingUrl, String upgradeUrl) {
        return buildIntent(context, popupServiceLevel, source, billingUrl, upgradeUrl);
    }

    @Override
    public boolean isPinLockable() {
        // Returns true, unlike LinkedInAuthActivity, which returns false.
        return true;
    }

    public static class TierCarouselOpaqueActivity extends NewTierCarouselActivity {
    }
}
