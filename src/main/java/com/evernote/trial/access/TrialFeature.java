package com.evernote.trial.access;

/** The features that a trial can open before the upgrade. */
public enum TrialFeature {
    PDF
}
