/*
 * RxJava error consumer that casts each item to Throwable and logs it as a failure to add an OCR
 * image.
 */
package com.evernote.ui;

class OcrErrorHandler implements io.reactivex.functions.Consumer<Object> {


    OcrErrorHandler(NewNoteFragment newNoteFragment) {
    }


    @Override
    public void accept(Object obj) throws Exception {
        NewNoteFragment.LOGGER.error("error adding ocr image", (Throwable) obj);
    }
}
