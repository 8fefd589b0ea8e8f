package com.evernote.trial;

import com.evernote.trial.access.TrialFeature;

/** A feature's trial: when it started, whether it still runs, and how long is left. */
public interface TrialPolicy {

    void startTrial(TrialFeature feature);

    boolean isExpired(TrialFeature feature);

    long remainingMillis(TrialFeature feature);

    boolean isStarted(TrialFeature feature);

    boolean isActive(TrialFeature feature);
}
