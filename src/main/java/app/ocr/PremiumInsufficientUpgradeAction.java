/*
 * Upgrade-button Runnable for the premium insufficient-quota case: calls
 * OcrManager.getPaywallDiscountForOcr, opens the pro-tier carousel through the held manager, then
 * records click_upgrade_ocr_dialog.
 */
package app.ocr;

import android.text.TextUtils;

import com.evernote.client.analytics.EventTracker2;

class PremiumInsufficientUpgradeAction implements Runnable {
    final OcrManager ocrManager;

    PremiumInsufficientUpgradeAction(OcrManager ocrManager2) {
        this.ocrManager = ocrManager2;
    }

    @Override
    public void run() {
        OcrManager.getPaywallDiscountForOcr(this.ocrManager);
        this.ocrManager.openProTierCarousel(TextUtils.isEmpty("") ? "ocr_premium_quota_insufficient" : "");
        EventTracker2.track("ocr", "click_upgrade_ocr_dialog", "premium_ocr_insufficient_quota", null);
    }
}
