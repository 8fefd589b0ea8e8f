package com.evernote.trial.access;

/** Decides whether a feature may be used. */
public interface AccessRule {

    boolean isAllowed(TrialFeature featureName);
}
