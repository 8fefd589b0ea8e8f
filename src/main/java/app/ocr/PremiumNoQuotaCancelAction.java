/*
 * Runnable that only logs click_cancel_ocr_dialog with the label premium_ocr_no_quota_left; the
 * manager goes unused.
 */
package app.ocr;

import com.evernote.client.analytics.EventTracker2;

class PremiumNoQuotaCancelAction implements Runnable {
    PremiumNoQuotaCancelAction(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        EventTracker2.track("ocr", "click_cancel_ocr_dialog", "premium_ocr_no_quota_left", null);
    }
}
