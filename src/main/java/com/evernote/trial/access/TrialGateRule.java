package com.evernote.trial.access;

import android.content.Context;

import com.evernote.trial.TrialPolicy;

/** Lets a feature through while its trial runs: started and not yet expired. */
public class TrialGateRule implements AccessRule {

    private final Context context;
    private final TrialPolicy trialPolicy;

    public TrialGateRule(Context context, TrialPolicy trialPolicy) {
        this.context = context;
        this.trialPolicy = trialPolicy;
    }

    @Override
    public boolean isAllowed(TrialFeature featureName) {
        return trialPolicy.isActive(featureName);
    }
}
