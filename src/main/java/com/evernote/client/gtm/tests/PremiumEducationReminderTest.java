/*
 * Defines the follow-up reminder test, with A_CONTROL as the default. Only devices for which
 * PremiumEducationPostConversionTest.showPremiumEducation() is true are eligible. showReminder is
 * true only for B_PREMIUM_EDUCATION_REMINDER.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class PremiumEducationReminderTest extends AbstractGroupTest<PremiumEducationReminderTest.PremiumEducationReminderGroup> {

    public PremiumEducationReminderTest() {
        super(Experiment.PREMIUM_EDUCATION_REMINDER, PremiumEducationReminderGroup.class);
    }

    public static boolean showReminder() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.PREMIUM_EDUCATION_REMINDER) == PremiumEducationReminderGroup.B_PREMIUM_EDUCATION_REMINDER;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Chains the two tests: a device resolved to the post-conversion test's A_CONTROL is not
        // included here.
        return PremiumEducationPostConversionTest.showPremiumEducation();
    }

    @Override
    public PremiumEducationReminderGroup getDefaultGroup() {
        return PremiumEducationReminderGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum PremiumEducationReminderGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_PREMIUM_EDUCATION_REMINDER("B_PremiumEducationReminder");

        private final String mGroupName;


        PremiumEducationReminderGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
