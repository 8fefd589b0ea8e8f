/*
 * Upgrade-button Runnable that chooses a context by service level, calls
 * OcrManager.getPaywallDiscountForOcr, opens the pro-tier carousel via the stored manager, then
 * logs click_upgrade_ocr_dialog.
 */
package app.ocr;

import android.text.TextUtils;

import com.evernote.account.ServiceLevel;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.util.AppLocator;

class FreePlusNoQuotaUpgradeAction implements Runnable {
    final OcrManager ocrManager;

    FreePlusNoQuotaUpgradeAction(OcrManager ocrManager2) {
        this.ocrManager = ocrManager2;
    }

    @Override
    public void run() {
        // PLUS selects ocr_plus_no_quota_left; any other level selects ocr_free_no_quota_left.
        String dialogContext = AppLocator.accountManager().getAccount().getInfo().getServiceLevel() == ServiceLevel.PLUS ? "ocr_plus_no_quota_left" : "ocr_free_no_quota_left";
        OcrManager.getPaywallDiscountForOcr(this.ocrManager);
        this.ocrManager.openProTierCarousel(TextUtils.isEmpty("") ? dialogContext : "");
        EventTracker2.track("ocr", "click_upgrade_ocr_dialog", "free_plus_ocr_no_quota_left", null);
    }
}
