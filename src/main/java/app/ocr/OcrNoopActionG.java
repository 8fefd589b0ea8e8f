package app.ocr;

/**
 * Action that does nothing when run; the constructor argument is ignored.
 */
class OcrNoopActionG implements Runnable {
    OcrNoopActionG(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
