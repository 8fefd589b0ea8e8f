/*
 * Declares the two-group tiers no-plus experiment, offered only to devices whose current account
 * is not paying, with A_Control as the fallback.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;

public class TiersNoPlusTest extends AbstractGroupTest<TiersNoPlusTest.TiersNoPlusGroup> {

    public enum TiersNoPlusGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_NO_PLUS("B_NoPlus");

        public String mGroupName;

        TiersNoPlusGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public TiersNoPlusTest() {
        super(Experiment.TIERS_NO_PLUS, TiersNoPlusGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Checks only the current account, unlike UpgradeInTopDrawerTest, so a free current
        // account is included even when another account in the list pays.
        return !isPayingCurrentAccount();
    }

    @Override
    public TiersNoPlusGroup getDefaultGroup() {
        return TiersNoPlusGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public static boolean disablePlusTier() {
        return false;
    }

}
