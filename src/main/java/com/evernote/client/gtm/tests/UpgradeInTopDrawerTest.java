/*
 * Runs the upgrade-in-top-drawer experiment, whose answer comes from showUpgradeInTopDrawer. Only
 * devices with no paying account anywhere in the account list take part, and CONTROL is the
 * fallback group. A class-specific logger is built in the static block.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.logging.tagged.TaggedLogger;

import app.text.TextHelpers;

public class UpgradeInTopDrawerTest extends AbstractGroupTest<UpgradeInTopDrawerTest.UpgradeInTopDrawerGroup> {

    /**
     * Hides the base class LOGGER for code in this class; methods inherited from AbstractGroupTest
     * keep logging through the base logger.
     */
    protected static final TaggedLogger LOGGER;

    static {
        String simpleName = UpgradeInTopDrawerTest.class.getSimpleName();
        LOGGER = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    public enum UpgradeInTopDrawerGroup implements TestGroup{
        CONTROL("A_Control"),
        SHOW("B_Icon");

        public String mGroupName;

        UpgradeInTopDrawerGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public UpgradeInTopDrawerTest() {
        super(Experiment.UPGRADE_IN_TOP_DRAWER, UpgradeInTopDrawerGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // hasPayingAccount walks every account, so one paying account among several excludes the
        // device even when the current account is free.
        return !hasPayingAccount();
    }

    @Override
    public UpgradeInTopDrawerGroup getDefaultGroup() {
        return UpgradeInTopDrawerGroup.CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    private static UpgradeInTopDrawerGroup getEnabledGroup() {
        return (UpgradeInTopDrawerGroup) TestGroups.getEnabledGroupOrDefault(Experiment.UPGRADE_IN_TOP_DRAWER);
    }

    public static boolean showUpgradeInTopDrawer() {
        // Only SHOW, whose name is "B_Icon", yields true; CONTROL and a null result both give
        // false.
        return UpgradeInTopDrawerGroup.SHOW == getEnabledGroup();
    }

}
