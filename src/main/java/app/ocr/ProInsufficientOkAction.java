/*
 * Runnable whose run does nothing; the manager argument is dropped.
 */
package app.ocr;

class ProInsufficientOkAction implements Runnable {
    ProInsufficientOkAction(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
