/*
 * Runs the upgrade icon color experiment for devices whose current account is not paying, choosing
 * between the control icon and an orange one. A class-specific logger is built in a static block.
 * getEnabledGroup casts the group TestGroups reports so that isOrange can compare it.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

public class UpgradeIconColorTest extends AbstractGroupTest<UpgradeIconColorTest.UpgradeIconColorGroup> {

    /**
     * Hides the base class LOGGER, so code here logs under this class's simple name, while methods
     * inherited from AbstractGroupTest still use the base logger.
     */
    protected static final TaggedLogger LOGGER;

    static {
        String simpleName = UpgradeIconColorTest.class.getSimpleName();
        LOGGER = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    public enum UpgradeIconColorGroup implements TestGroup {
        CONTROL("A_Control"),
        ORANGE("B_Orange");

        public String mGroupName;

        UpgradeIconColorGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public UpgradeIconColorTest() {
        super(Experiment.UPGRADE_ICON_COLOR, UpgradeIconColorGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
       return !isPayingCurrentAccount();
    }

    @Override
    public UpgradeIconColorGroup getDefaultGroup() {
        return UpgradeIconColorGroup.CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public static UpgradeIconColorGroup getEnabledGroup() {
        return (UpgradeIconColorGroup) TestGroups.getEnabledGroupOrDefault(Experiment.UPGRADE_ICON_COLOR);
    }

    public static boolean isOrange() {
        // Calling equals on the ORANGE constant yields false rather than failing when
        // getEnabledGroup returns null.
        return UpgradeIconColorGroup.ORANGE.equals(getEnabledGroup());
    }

}
