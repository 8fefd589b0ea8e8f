/*
 * Runnable with an empty body that ignores the OcrManager passed in.
 */
package app.ocr;

class ExceedSizeOkAction implements Runnable {
    ExceedSizeOkAction(OcrManager ocrManager) {
    }

    @Override
    public void run() {
    }
}
