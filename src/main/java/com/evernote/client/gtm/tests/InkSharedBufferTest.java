/*
 * Defines the on/off test for the ink shared buffer, where every device is eligible and OFF is the
 * default group. isEnabled returns true on internal and beta builds. Only on other builds does it
 * compare the device's resolved group against ON.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.util.AppLocator;

public class InkSharedBufferTest extends AbstractGroupTest<InkSharedBufferTest.InkSharedBufferGroup> {

    public InkSharedBufferTest() {
        super(Experiment.INK_SHARED_BUFFER_ENABLED, InkSharedBufferGroup.class);
    }

    private static OfflineNotebooksTest.OfflineNotebooksGroup getEnabledGroup() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.INK_SHARED_BUFFER_ENABLED);
    }

    /**
     * Always enabled in internal or beta builds; otherwise decided by the test group.
     */
    public static boolean isEnabled() {
        // The build check runs before any group lookup, so internal and beta builds get true
        // whatever group the device is in.
        if (AppLocator.features().isInternalBuild() || AppLocator.features().isBetaBuild()) {
            LOGGER.debug("internal or beta build, shared buffer is on", null);
            return true;
        }
        // Enum identity comparison against ON. OFF, or any other result, yields false.
        return TestGroups.getEnabledGroupOrDefault(Experiment.INK_SHARED_BUFFER_ENABLED) == InkSharedBufferGroup.ON;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public InkSharedBufferGroup getDefaultGroup() {
        return InkSharedBufferGroup.OFF;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum InkSharedBufferGroup implements TestGroup {
        ON("on"),
        OFF("off");

        public String mGroupName;


        InkSharedBufferGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
