/*
 * A concrete TierPurchasingFragment that reports its fragment name as a fixed string.
 */
package com.evernote.ui.tiers;

/**
 * Displays a tier explanation.
 */
public class TierExplanationFragment extends TierPurchasingFragment {

    @Override
    protected String getFragmentName() {
        return "TierExplanationFragment";
    }
}
