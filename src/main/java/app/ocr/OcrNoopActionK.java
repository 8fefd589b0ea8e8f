package app.ocr;

/**
 * Action that does nothing when run; the constructor argument is ignored.
 */
class OcrNoopActionK implements Runnable {
    OcrNoopActionK(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
