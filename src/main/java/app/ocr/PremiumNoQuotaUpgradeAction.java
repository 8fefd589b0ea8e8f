/*
 * Upgrade-button Runnable for premium with no quota left: calls
 * OcrManager.getPaywallDiscountForOcr, opens the pro-tier carousel via the stored manager, then
 * records click_upgrade_ocr_dialog.
 */
package app.ocr;

import android.text.TextUtils;

import com.evernote.client.analytics.EventTracker2;

class PremiumNoQuotaUpgradeAction implements Runnable {
    final OcrManager ocrManager;

    PremiumNoQuotaUpgradeAction(OcrManager ocrManager2) {
        this.ocrManager = ocrManager2;
    }

    @Override
    public void run() {
        OcrManager.getPaywallDiscountForOcr(this.ocrManager);
        this.ocrManager.openProTierCarousel(TextUtils.isEmpty("") ? "ocr_premium_no_quota_left" : "");
        EventTracker2.track("ocr", "click_upgrade_ocr_dialog", "premium_ocr_no_quota_left", null);
    }
}
