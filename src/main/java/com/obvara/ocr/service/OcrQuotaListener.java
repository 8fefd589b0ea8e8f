/*
 * Receives quota results: a loaded limit bean, or an error status code.
 */
package com.obvara.ocr.service;

import com.obnevio.ocr.bean.OcrLimitResultBean;

public interface OcrQuotaListener {
    void onQuotaError(int statusCode);

    void onQuotaLoaded(OcrLimitResultBean ocrLimitResultBean);
}
