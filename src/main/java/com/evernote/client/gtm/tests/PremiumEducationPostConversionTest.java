/*
 * Defines the two-group test for premium education after conversion, open to every device with
 * A_CONTROL as the default. showPremiumEducation is true only for B_PREMIUM_EDUCATION.
 * PremiumEducationReminderTest uses this same check to decide whether a device is eligible for its
 * own test.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class PremiumEducationPostConversionTest extends AbstractGroupTest<PremiumEducationPostConversionTest.PremiumEducationPostConversionGroup> {

    public PremiumEducationPostConversionTest() {
        super(Experiment.PREMIUM_EDUCATION_POST_CONVERSION, PremiumEducationPostConversionGroup.class);
    }

    public static boolean showPremiumEducation() {
        // Any result other than B_PREMIUM_EDUCATION, including A_CONTROL, gives false.
        return TestGroups.getEnabledGroupOrDefault(Experiment.PREMIUM_EDUCATION_POST_CONVERSION) == PremiumEducationPostConversionGroup.B_PREMIUM_EDUCATION;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public PremiumEducationPostConversionGroup getDefaultGroup() {
        return PremiumEducationPostConversionGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum PremiumEducationPostConversionGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_PREMIUM_EDUCATION("B_PremiumEducation");

        private final String mGroupName;


        PremiumEducationPostConversionGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
