/*
 * Turns the quota request's reply into a call on the OcrQuotaListener: onQuotaLoaded with the
 * parsed limit bean, or onQuotaError with a code. Transport failures, non-200 statuses, bad bodies
 * and parse exceptions all end in onQuotaError.
 */
package com.obvara.ocr.service;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import net.melsatia.TextResponseCallback;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.bean.OcrResult;

class OcrQuotaCallback extends TextResponseCallback {
    final OcrQuotaListener quotaListener;

    OcrQuotaCallback(OcrService ocrService, OcrQuotaListener ocrQuotaListener) {
        this.quotaListener = ocrQuotaListener;
    }

    @Override
    public void onFailure(int statusCode, String error) {
        OcrService.logger.debug(Thread.currentThread().getName() + "onFailure ;error=" + error, null);
        this.quotaListener.onQuotaError(statusCode);
    }

    @Override
    public void onSuccess(int statusCode, String response) {
        OcrService.logger.debug("getQuotaSuccess response=" + response, null);
        try {
            // TextResponseCallback delivers every HTTP status to onSuccess, so non-200 replies are
            // filtered out here before parsing.
            if (statusCode != 200) {
                this.quotaListener.onQuotaError(statusCode);
                return;
            }
            OcrResult<OcrLimitResultBean> ocrResult = (OcrResult) new Gson().fromJson(response, new TypeToken<OcrResult<OcrLimitResultBean>>() {
            }.getType());
            // This error carries the body's own code, not the HTTP status: an HTTP 200 reply whose
            // body code is 500 yields onQuotaError(500).
            if (ocrResult.getCode() != 200 || ocrResult.getContent() == null) {
                this.quotaListener.onQuotaError(ocrResult.getCode());
            } else {
                this.quotaListener.onQuotaLoaded((OcrLimitResultBean) ocrResult.getContent());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            this.quotaListener.onQuotaError(statusCode);
        }
    }
}
