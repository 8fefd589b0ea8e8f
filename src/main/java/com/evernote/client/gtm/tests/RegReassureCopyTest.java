/*
 * Chooses the reassurance string on the registration screen among three groups. A_CONTROL carries
 * no string and the other two carry a string resource each. Eligibility is taken from
 * RegAllocationTimeoutTest.isExperimentsGroup(). getGroupName and getStringId each resolve the
 * group when called.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.Nullable;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.obnevio.voicenote.R;

public class RegReassureCopyTest extends AbstractGroupTest<RegReassureCopyTest.RegReassureCopyGroup> {

    public RegReassureCopyTest() {
        super(Experiment.REGISTRATION_REASSURE_COPY, RegReassureCopyGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.REGISTRATION_REASSURE_COPY).getGroupName();
    }

    @Nullable
    public static Integer getStringId() {
        // Null for A_CONTROL; otherwise signup_or_login for B_SIGNUP_LOGIN or signup_free for
        // C_SIGNUP_FREE.
        return ((RegReassureCopyGroup) TestGroups.getEnabledGroupOrDefault(Experiment.REGISTRATION_REASSURE_COPY)).getStringId();
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Delegates eligibility to the registration allocation test. As shown, that check returns
        // true.
        return RegAllocationTimeoutTest.isExperimentsGroup();
    }

    @Override
    public RegReassureCopyGroup getDefaultGroup() {
        // The default is C_SIGNUP_FREE rather than A_CONTROL, so the default group carries a
        // string id, not null.
        return RegReassureCopyGroup.C_SIGNUP_FREE;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum RegReassureCopyGroup implements TestGroup {
        A_CONTROL("A_Control", null),
        B_SIGNUP_LOGIN("B_SignupLogin", R.string.signup_or_login),
        C_SIGNUP_FREE("C_SignupFree", R.string.signup_free);

        private String mGroupName;
        private Integer mStringId;


        RegReassureCopyGroup(String groupName, Integer resId) {
            this.mGroupName = groupName;
            this.mStringId = resId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public Integer getStringId() {
            return mStringId;
        }
    }

}
