package com.obnevio.ocr.ui

import app.ocr.OcrManager
import com.evernote.util.ToastUtils
import com.obnevio.ocr.bean.OcrImage
import com.obnevio.voicenote.R
import com.obvara.ocr.service.OcrPresenter
import com.obvara.ocr.service.OcrResultListener

/**
 * Recognizes one image picked from a note (no list screen): the text found goes the way the manager
 * sends results (back to the note, or into a new note); a failure only shows a toast.
 */
class OcrIdentifyResultHandler(private val manager: OcrManager) : OcrResultListener {

    private val presenter = OcrPresenter(this)

    fun showMessage(imagePath: String) {
        presenter.recognizeImage(imagePath)
    }

    override fun onImageLoaded(ocrImage: OcrImage?) {
    }

    override fun onRecognizeResult(code: Int, imagePath: String?, ocrImage: OcrImage?) {
        manager.hideProgress()
        presenter.release()
        if (ocrImage != null && ocrImage.type == 1) {
            manager.submitImages(arrayListOf(ocrImage))
        } else {
            ToastUtils.showToast(R.string.ocr_toast_recognize_fail)
        }
    }
}
