package com.evernote.billing.provider;

/** Told how a purchase goes, step by step. */
public interface BillingListener {

    enum ProgressStep {
        SHOW_PROGRESS,
        END_PROGRESS,
        BILLING_PENDING,
        SHOW_WEB_BILLING
    }

    void onProgress(ProgressStep step, Exception error);
}
