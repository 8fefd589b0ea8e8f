/*
 * Links a UI listener to an OcrService that the presenter creates for itself. Paths go in through
 * recognizeImage, recognizeImages or retryImage, and the service reports each outcome back through
 * notifyResult, which forwards it to the listener. A selected picture is echoed at once as a
 * type-0 OcrImage. Once release runs, both forwarding and the service's list chain stop.
 */
package com.obvara.ocr.service;

import android.text.TextUtils;

import app.http.HttpManager;
import com.obnevio.ocr.bean.OcrImage;

import java.util.List;

public class OcrPresenter {
    private OcrResultListener listener;
    private OcrService ocrService;

    public OcrPresenter(OcrResultListener ocrResultListener) {
        this.listener = ocrResultListener;
        // Passing this lets the service send every outcome back through notifyResult.
        this.ocrService = new OcrService(this);
    }

    public void notifyImageSelected(String imagePath) {
        OcrImage image = createImage(imagePath);
        if (image != null) {
            this.listener.onImageLoaded(image);
        }
    }

    public void release() {
        // Cancels all requests tagged by the OCR service
        HttpManager.getInstance().cancelByTag(this.ocrService);
        // A null ocrService is what isReleased checks; the recognize and retry methods dereference
        // it, so they must be called before release.
        this.ocrService = null;
    }

    /**
     * Returns null for a null or empty path; otherwise it returns a fresh unselected image of type
     * 0 with no text and no thumbnail.
     */
    public OcrImage createImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return null;
        }
        OcrImage ocrImage = new OcrImage();
        ocrImage.setSelected(false);
        ocrImage.setImagePath(imagePath);
        ocrImage.setText(null);
        ocrImage.setType(0);
        return ocrImage;
    }

    /** After release, results (also those of the cancelled requests) no longer reach the listener. */
    public void notifyResult(int code, String imagePath, OcrImage ocrImage) {
        if (isReleased()) {
            return;
        }
        this.listener.onRecognizeResult(code, imagePath, ocrImage);
    }

    boolean isReleased() {
        return this.ocrService == null;
    }

    public void recognizeImages(List<String> list) {
        this.ocrService.recognizeImages(list);
    }

    public void recognizeImage(String imagePath) {
        this.ocrService.recognizeImage(imagePath);
    }

    public void retryImage(OcrImage ocrImage) {
        this.ocrService.retryImage(ocrImage);
    }
}
