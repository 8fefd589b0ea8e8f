/*
 * Forwards each trial call to the PdfTrial in policies whose isPdf accepts the feature. The array
 * holds exactly one PdfTrial, so only TrialFeature.PDF reaches a real policy. Any other feature
 * gets fixed answers: expired, zero remaining time, not started and not active. startTrial also
 * sends an analytics event before forwarding.
 */
package com.evernote.trial;

import android.content.Context;

import com.evernote.analytics.AnalyticsEvent;
import com.evernote.analytics.Tracker;
import com.evernote.client.AbstractAccount;
import com.evernote.trial.access.TrialFeature;

/**
 * TrialManager :  passes each call to the trial of the feature
 * 1. start trial
 * 2. get trial is expired
 * 3. remaining time
 * 4. isStarted( )
 */
public class TrialManager implements TrialPolicy {

    private PdfTrial[] policies;
    private Tracker logger;

    public TrialManager(AbstractAccount acc, Context context, int trialDays) {
        // A single-element array: every lookup below matches at most TrialFeature.PDF.
        policies = new PdfTrial[]{new PdfTrial(acc, trialDays)};
        logger = new Tracker(context, "ENAndroid");
    }


    @Override
    public void startTrial(TrialFeature feature) {
        // The event is tracked before the feature is checked, so it is sent even when no policy
        // starts a trial.
        logger.trackEvent(new AnalyticsEvent("pdf", "pdf_trial", "started", 0L));
        for (PdfTrial pdfTrial : policies) {
            if (pdfTrial.isPdf(feature)) {
                pdfTrial.startTrial(feature);
            }
        }

    }

    @Override
    public boolean isExpired(TrialFeature feature) {
        for (PdfTrial pdfTrial : policies) {
            if (pdfTrial.isPdf(feature)) {
                return pdfTrial.isExpired(feature);
            }
        }
        // A feature with no matching policy counts as expired, which also keeps isActive false for
        // it.
        return true;
    }

    @Override
    public long remainingMillis(TrialFeature feature) {
        for (PdfTrial pdfTrial : policies) {
            if (pdfTrial.isPdf(feature)) {
                return pdfTrial.remainingMillis(feature);
            }
        }
        return 0;
    }

    @Override
    public boolean isStarted(TrialFeature feature) {
        for (PdfTrial pdfTrial : policies) {
            if (pdfTrial.isPdf(feature)) {
                return pdfTrial.isStarted(feature);
            }
        }
        return false;
    }

    @Override
    public boolean isActive(TrialFeature feature) {

        for (PdfTrial pdfTrial : policies) {
            if (pdfTrial.isPdf(feature)) {
                return pdfTrial.isActive(feature);
            }
        }
        return false;

    }
}
