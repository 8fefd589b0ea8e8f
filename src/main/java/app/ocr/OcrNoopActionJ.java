package app.ocr;

/**
 * Action that does nothing when run; the constructor argument is ignored.
 */
class OcrNoopActionJ implements Runnable {
    OcrNoopActionJ(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
