/*
 * Runnable that only logs click_cancel_ocr_dialog with the label premium_ocr_insufficient_quota;
 * its manager argument goes unused.
 */
package app.ocr;

import com.evernote.client.analytics.EventTracker2;

class PremiumInsufficientCancelAction implements Runnable {
    PremiumInsufficientCancelAction(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        EventTracker2.track("ocr", "click_cancel_ocr_dialog", "premium_ocr_insufficient_quota", null);
    }
}
