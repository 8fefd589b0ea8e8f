/*
 * Receives a newly selected image and each recognition outcome with its code and path.
 */
package com.obvara.ocr.service;

import com.obnevio.ocr.bean.OcrImage;

public interface OcrResultListener {
    void onImageLoaded(OcrImage ocrImage);

    void onRecognizeResult(int code, String imagePath, OcrImage ocrImage);
}
