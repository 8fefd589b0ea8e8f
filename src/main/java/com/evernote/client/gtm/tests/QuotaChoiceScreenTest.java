/*
 * Defines a two-group test deciding whether the quota choice screen is shown, with A_CONTROL as
 * the default. Accounts that are premium or better are kept out. showChoiceScreen is true only for
 * a device resolved to B_CHOICE_SCREEN.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class QuotaChoiceScreenTest extends AbstractGroupTest<QuotaChoiceScreenTest.QuotaChoiceScreenGroup> {
    public QuotaChoiceScreenTest() {
        super(Experiment.QUOTA_CHOICE_SCREEN, QuotaChoiceScreenGroup.class);
    }

    public static boolean showChoiceScreen() {
        // Enum identity check: A_CONTROL or any other group yields false.
        return TestGroups.getEnabledGroupOrDefault(Experiment.QUOTA_CHOICE_SCREEN) == QuotaChoiceScreenGroup.B_CHOICE_SCREEN;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // premium users are kept out of this test
        return !isCurrentAccountPremiumOrBetter();
    }

    @Override
    public QuotaChoiceScreenGroup getDefaultGroup() {
        return QuotaChoiceScreenGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum QuotaChoiceScreenGroup implements TestGroup {
        A_CONTROL("A_Control"),
        /**
         * The reported names "A_Control" and "B_ChoiceScreen" match those of NoteChoiceScreenTest,
         * though the two tests use different experiments.
         */
        B_CHOICE_SCREEN("B_ChoiceScreen");

        private String mGroupName;


        QuotaChoiceScreenGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
