package app.ocr;

/**
 * Action that does nothing when run; the constructor argument is ignored.
 */
class OcrNoopActionH implements Runnable {
    OcrNoopActionH(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
