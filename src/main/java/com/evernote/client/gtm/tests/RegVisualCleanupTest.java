/*
 * Defines the two-group registration visual cleanup experiment. Devices take part only when
 * RegAllocationTimeoutTest reports its experiments group, and A_Control is the fallback group.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class RegVisualCleanupTest extends AbstractGroupTest<RegVisualCleanupTest.RegVisualCleanupGroup> {

	public enum RegVisualCleanupGroup implements TestGroup {
		A_CONTROL("A_Control"),
		B_VISUAL_CLEANUP("B_VisualCleanup");

        private String mGroupName;

        RegVisualCleanupGroup(String groupName) {
            mGroupName = groupName;
		}

		@Override
		public String getGroupName() {
			return mGroupName;
		}
	}

	public RegVisualCleanupTest() {
		super(Experiment.REGISTRATION_VISUAL_CLEANUP, RegVisualCleanupGroup.class);
	}

	/**
	 * Returns the name string of whatever group TestGroups reports, such as "B_VisualCleanup".
	 */
	public static String getGroupName() {
		return TestGroups.getEnabledGroupOrDefault(Experiment.REGISTRATION_VISUAL_CLEANUP).getGroupName();
	}

	@Override
	public boolean shouldIncludeDeviceInTest() {
		return RegAllocationTimeoutTest.isExperimentsGroup();
	}

	@Override
	public RegVisualCleanupGroup getDefaultGroup() {
		return RegVisualCleanupGroup.A_CONTROL;
	}

	/**
	 * Returns true without reading the experiment's group, so callers see the same result for
	 * A_Control and B_VisualCleanup.
	 */
	public static boolean showVisualChange() {
		return true;
	}

    @Override
    public boolean clearTestState() {
        return false;
    }

}
