package com.evernote.trial.access;

import android.content.Context;

import app.text.TextHelpers;
import com.evernote.client.AbstractAccount;
import com.evernote.trial.TrialPolicy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * checker
 */
public class FeatureAccessChecker implements AccessRule {

    /**
     * One premium rule per account, then the trial gate last.
     */
    private List<AccessRule> rules = new ArrayList<>();

    public FeatureAccessChecker(Context context, TrialPolicy trialPolicy) {

        Iterator<AbstractAccount> iterator = TextHelpers.accountIterator();
        while (iterator.hasNext()) {
            AbstractAccount account = iterator.next();
            rules.add(new AccountPremiumRule(account));
        }

        rules.add(new TrialGateRule(context, trialPolicy));
    }

    /**
     * Checks the account rules and the trial gate rule.
     *
     * @param featureName the feature to check
     * @return true if allowed, otherwise not.
     */
    @Override
    public boolean isAllowed(TrialFeature featureName) {
        // Rules are OR-ed: any single premium account or the trial gate grants access; an empty
        // iterator leaves only the trial gate.
        for (AccessRule rule : rules) {
            if (rule.isAllowed(featureName)) {
                return true;
            }
        }
        return false;
    }

}
