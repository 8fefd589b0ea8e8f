package app.ocr;

/**
 * Action that does nothing when run; the constructor argument is ignored.
 */
class OcrNoopActionE implements Runnable {
    OcrNoopActionE(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
