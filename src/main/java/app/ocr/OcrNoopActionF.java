package app.ocr;

/**
 * Action that does nothing when run; the constructor argument is ignored.
 */
class OcrNoopActionF implements Runnable {
    OcrNoopActionF(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
