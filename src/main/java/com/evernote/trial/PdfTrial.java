package com.evernote.trial;

import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.trial.access.TrialFeature;

/**
 * Trial of the PDF feature. responsibility:
 * start trial
 * check trial is expired
 * remaining time of the trial
 */
public class PdfTrial implements TrialPolicy {

    private AppAccountInfo settings;

    private int trialDays;

    public PdfTrial(AbstractAccount acc, int trialDays) {
        settings = acc.getSessionInfo();
        this.trialDays = trialDays;
    }

    @Override
    public void startTrial(TrialFeature feature) {
        // The product is computed as long because 86400000L is long, so large day counts do not
        // overflow int; 30 days gives 2592000000 ms.
        long end = System.currentTimeMillis() + this.trialDays * 86400000L;
        settings.setTrialEndTime(end);//end
        settings.setTrialStartTime(System.currentTimeMillis());//start
    }


    /**
     * if the trial was started and its end time has passed, return true
     *
     * @param feature
     * @return
     */
    @Override
    public boolean isExpired(TrialFeature feature) {

        long endTime = settings.getTrialEndTime();
        // -1 marks a trial that was never started, so an unstarted trial never counts as expired.
        if (endTime == -1) {
            return false;
        }
        return endTime < System.currentTimeMillis();
    }


    @Override
    public long remainingMillis(TrialFeature feature) {
        // Not clamped: negative once the trial has ended, and large and negative (about -1 minus
        // now) when never started.
        return settings.getTrialEndTime() - System.currentTimeMillis();
    }

    @Override
    public boolean isStarted(TrialFeature feature) {
        return settings.getTrialEndTime() != -1;
    }

    @Override
    public boolean isActive(TrialFeature feature) {
        // Always checks the PDF trial whatever feature is passed.
        return isStarted(TrialFeature.PDF) && !isExpired(TrialFeature.PDF);
    }

    public boolean isPdf(TrialFeature feature) {
        return feature == TrialFeature.PDF;
    }
}
