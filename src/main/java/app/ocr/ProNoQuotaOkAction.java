/*
 * Empty Runnable; neither constructor nor run uses the manager.
 */
package app.ocr;

class ProNoQuotaOkAction implements Runnable {
    ProNoQuotaOkAction(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
