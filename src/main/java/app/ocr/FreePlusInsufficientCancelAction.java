/*
 * Runnable that only records a click_cancel_ocr_dialog analytics event with the label
 * free_plus_ocr_insufficient_quota; the manager goes unused.
 */
package app.ocr;

import com.evernote.client.analytics.EventTracker2;

class FreePlusInsufficientCancelAction implements Runnable {
    FreePlusInsufficientCancelAction(OcrManager ocrManager) {
    }

    @Override
    public void run() {
        EventTracker2.track("ocr", "click_cancel_ocr_dialog", "free_plus_ocr_insufficient_quota", null);
    }
}
