/*
 * Assigns each install to one of three registration allocation groups by a weighted random draw.
 * The chosen group name is stored in AppPrefs.registrationAllocationGroup so later lookups reuse
 * it. getEnabledTestGroup first honours a non-empty override when allowed, then the stored name,
 * and draws only when nothing is stored. clearTestState empties the stored name, so the next
 * lookup draws again. RegImagesTest and RegReassureCopyTest call isExperimentsGroup for their own
 * eligibility.
 */
package com.evernote.client.gtm.tests;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

import java.util.Random;

public class RegAllocationTimeoutTest extends AbstractGroupTest<RegAllocationTimeoutTest.RegAllocationTimeoutGroup> {
    public RegAllocationTimeoutTest() {
        super(Experiment.REGISTRATION_ALLOCATION_TIMEOUT, RegAllocationTimeoutGroup.class);
    }

    public static RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup getEnabledGroup() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.REGISTRATION_ALLOCATION_TIMEOUT);
    }

    public static boolean isControlGroup() {
        return true;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    /**
     * Returns true without reading the group. Callers that gate on it therefore include every
     * device on this condition.
     */
    static boolean isExperimentsGroup() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        // Clearing the preference makes the next getEnabledTestGroup call take the random branch
        // and store a new group.
        AppPrefs.registrationAllocationGroup.clear();
        return true;
    }

    @Override
    public RegAllocationTimeoutGroup getDefaultGroup() {
        return RegAllocationTimeoutGroup.A_CONTROL;
    }

    @Nullable
    @Override
    public RegAllocationTimeoutGroup getEnabledTestGroup(boolean allowOverride) {
        // The override takes priority and is not written to the preference, so the stored draw
        // survives while an override is active.
        if (allowOverride) {
            String override = getOverrideGroup();
            if (!TextUtils.isEmpty(override)) {
                LOGGER.debug("getEnabledTestGroup - using an overridden test group", null);
                return groupNameToGroup(override);
            }

        }

        // picked once (5% control, 5% timeout only, rest experiments) and then persisted
        RegAllocationTimeoutGroup group;
        if (AppPrefs.registrationAllocationGroup.value().isEmpty()) {
            // nextInt(100) + 1 gives 1 to 100 inclusive. Example: 3 gives A_CONTROL, 8 gives
            // B_TIMEOUT_ONLY and 57 gives C_EXPERIMENTS.
            int test = new Random().nextInt(100) + 1;
            if (test <= 5) {
                group = RegAllocationTimeoutGroup.A_CONTROL;
            } else if (test <= 10) {
                group = RegAllocationTimeoutGroup.B_TIMEOUT_ONLY;
            } else {
                group = RegAllocationTimeoutGroup.C_EXPERIMENTS;
            }
            // Stores the group name such as "B_TimeoutOnly", not the enum constant name, so
            // groupNameToGroup maps it back on later calls.
            AppPrefs.registrationAllocationGroup.setValue(group.getGroupName());
        } else {
            group = groupNameToGroup(AppPrefs.registrationAllocationGroup.value());
        }
        return group;
    }

    public enum RegAllocationTimeoutGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_TIMEOUT_ONLY("B_TimeoutOnly"),
        C_EXPERIMENTS("C_Experiments");


        private String mGroupName;


        RegAllocationTimeoutGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
