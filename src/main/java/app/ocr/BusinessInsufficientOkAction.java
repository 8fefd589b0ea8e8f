/*
 * Runnable for an OCR dialog button that does nothing; its manager argument is ignored.
 */
package app.ocr;

class BusinessInsufficientOkAction implements Runnable {
    BusinessInsufficientOkAction(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
