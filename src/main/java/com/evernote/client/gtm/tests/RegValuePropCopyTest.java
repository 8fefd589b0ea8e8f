/*
 * Picks the landing-screen explanation copy for the registration value-prop experiment. Each of
 * the four groups pairs a group name with a string resource. The static helpers take the group
 * TestGroups reports for REGISTRATION_VALUE_PROPS_COPY and return either its name or its resource
 * id, so callers never handle the enum directly.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.obnevio.voicenote.R;

public class RegValuePropCopyTest extends AbstractGroupTest<RegValuePropCopyTest.RegValuePropCopyGroup> {

    public enum RegValuePropCopyGroup implements TestGroup {
		A_CONTROL("A_Control", R.string.landing_animated_explanation),
		B_COLLECT("B_Collect", R.string.landing_animated_explanation_collect),
        C_TAKE_NOTES("C_TakeNotes", R.string.landing_animated_explanation_take),
        D_CAPTURE_ACCESS("D_CaptureAccess", R.string.landing_animated_explanation_capture);

        private String mGroupName;

        private int mStringId;

        RegValuePropCopyGroup(String groupName, Integer stringId) {
            mGroupName = groupName;
            mStringId = stringId;
		}

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getStringId() {
            return mStringId;
        }
	}

	/**
	 * Passing the enum class lets the base class list the four groups in declaration order, which
	 * is the order getEnabledTestGroup checks them in.
	 */
	public RegValuePropCopyTest() {
		super(Experiment.REGISTRATION_VALUE_PROPS_COPY, RegValuePropCopyGroup.class);
	}

	public static String getGroupName() {
		return TestGroups.getEnabledGroupOrDefault(Experiment.REGISTRATION_VALUE_PROPS_COPY).getGroupName();
	}

	public static int getStringId() {
		return ((RegValuePropCopyGroup) TestGroups.getEnabledGroupOrDefault(Experiment.REGISTRATION_VALUE_PROPS_COPY)).getStringId();
	}

	@Override
	public boolean shouldIncludeDeviceInTest() {
		return RegAllocationTimeoutTest.isExperimentsGroup();
	}

	@Override
	public RegValuePropCopyGroup getDefaultGroup() {
		return RegValuePropCopyGroup.B_COLLECT;
	}

    @Override
    public boolean clearTestState() {
        return false;
    }

}
