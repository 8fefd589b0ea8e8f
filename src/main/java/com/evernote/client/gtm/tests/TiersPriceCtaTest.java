/*
 * Chooses the price call-to-action wording for the tiers price CTA experiment from three groups.
 * Every device is included. Each static helper checks whether the reported group is one particular
 * non-control group.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class TiersPriceCtaTest extends AbstractGroupTest<TiersPriceCtaTest.TiersPriceCtaGroup> {

    public enum TiersPriceCtaGroup implements TestGroup {
        A_CONTROL("A_Control"),
        /**
         * Override values must match these name strings exactly, because groupNameToGroup compares
         * them with equals; "b_permonth" would fall back to A_Control.
         */
        B_PER_MONTH("B_PerMonth"),
        C_MONTHLY_BILLED_ANNUALLY("C_MonthlyBilledAnnually"),
        ;

        public String mGroupName;

        TiersPriceCtaGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public TiersPriceCtaTest() {
        super(Experiment.TIERS_PRICE_CTA, TiersPriceCtaGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public TiersPriceCtaGroup getDefaultGroup() {
        return TiersPriceCtaGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public static boolean showPerMonthCta() {
        // For A_Control both helpers return false, leaving the caller on its default wording.
        return TestGroups.getEnabledGroupOrDefault(Experiment.TIERS_PRICE_CTA) == TiersPriceCtaGroup.B_PER_MONTH;
    }

    public static boolean showMonthlyBilledAnnuallyCta() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.TIERS_PRICE_CTA) == TiersPriceCtaGroup.C_MONTHLY_BILLED_ANNUALLY;
    }

}
