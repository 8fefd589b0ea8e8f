/*
 * Defines the base Collect experiment with a control group and a Collect group, where only
 * B_COLLECT has Collect enabled. Every device is included and the default is A_CONTROL. The
 * image-type and value-prop experiments call isCollectEnabled on this experiment's group to decide
 * their own membership.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.android.collect.availability.SplitTestGroup;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class CollectTest extends AbstractGroupTest<CollectTest.CollectGroup> {

    public CollectTest() {
        super(Experiment.COLLECT_TEST, CollectGroup.class);
    }

    @NonNull
    public static CollectGroup getCollectTestGroup() {
        return (CollectGroup) TestGroups.getEnabledGroupOrDefault(Experiment.COLLECT_TEST);
    }

    @Override
    public CollectGroup getDefaultGroup() {
        return CollectGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    public enum CollectGroup implements TestGroup {

        /**
         * The boolean is the isCollectEnabled flag; the group name comes from the wrapped
         * SplitTestGroup.
         */
        A_CONTROL(SplitTestGroup.A_CONTROL,false),
        B_COLLECT(SplitTestGroup.B_COLLECT,true);

        private final SplitTestGroup mCollectGroup;

        private final boolean mCollectEnabled;


        CollectGroup(SplitTestGroup collectGroup, boolean enabled) {
            mCollectGroup = collectGroup;
            mCollectEnabled = enabled;
        }

        public SplitTestGroup getCollectGroup() {
            return mCollectGroup;
        }

        public boolean isCollectEnabled() {
            return mCollectEnabled;
        }
        @Override
        public String getGroupName() {
            return mCollectGroup.getGroupName();
        }
    }
}
