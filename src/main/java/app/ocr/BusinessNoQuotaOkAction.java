/*
 * Empty Runnable: running it has no effect, and the manager is discarded.
 */
package app.ocr;

class BusinessNoQuotaOkAction implements Runnable {
    BusinessNoQuotaOkAction(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
