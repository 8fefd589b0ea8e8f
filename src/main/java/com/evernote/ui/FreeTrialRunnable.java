/*
 * Runnable that starts the free trial interstitial, but only when
 * FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle() returns true.
 */
package com.evernote.ui;

import com.evernote.AppPrefs;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;

class FreeTrialRunnable implements Runnable {


    final NoteListFragment fragment;


    FreeTrialRunnable(NoteListFragment fragment) {
        this.fragment = fragment;
    }


    @Override // java.lang.Runnable
    public void run() {
        if (FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle()) {
            // The shown flag is stored before the interstitial starts.
            AppPrefs.freeTrialInterstitialShown.set(Boolean.TRUE);
            NoteListFragment.startFreeTrialInterstitial(fragment);
        }
    }
}
