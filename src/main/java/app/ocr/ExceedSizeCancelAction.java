/*
 * No-op Runnable; constructing or running it touches no state at all.
 */
package app.ocr;

class ExceedSizeCancelAction implements Runnable {
    ExceedSizeCancelAction(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
