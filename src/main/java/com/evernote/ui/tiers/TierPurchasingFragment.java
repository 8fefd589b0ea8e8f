package com.evernote.ui.tiers;

import com.evernote.ui.BetterFragment;
import com.evernote.ui.BetterFragmentActivity;

/**
 * Abstract class that holds common information between Fragments in purchasing tiers.
 * {@link TierExplanationFragment}
 */
public abstract class TierPurchasingFragment extends BetterFragment<BetterFragmentActivity> {

    /**
     * Always returns 0, for every tier purchasing fragment.
     */
    @Override
    public int getDialogId() {
        return 0;
    }
}
