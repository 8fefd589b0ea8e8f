/*
 * Assigns every device to one of three upsell presentations for the tiers visual changes
 * experiment. Its static helpers also decide inclusion in TiersDeviceFeatureHighlightTest and
 * TiersSingleViewTransitionTest.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class TiersVisualChangesTest extends AbstractGroupTest<TiersVisualChangesTest.TiersVisualChangesGroup> {

    public enum TiersVisualChangesGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_UPSELLS_CLEAN("B_UpsellsClean"),
        C_UPSELLS_NO_TRACKS("C_UpsellsNoTracks");

        public String mGroupName;

        TiersVisualChangesGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public TiersVisualChangesTest() {
        super(Experiment.TIERS_VISUAL_CHANGES, TiersVisualChangesGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Including all devices means the dependent tests depend only on the group reported here.
        return true;
    }

    @Override
    public TiersVisualChangesGroup getDefaultGroup() {
        return TiersVisualChangesGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public static boolean showUpsellsClean() {
        // True only for B_UpsellsClean; A_Control and C_UpsellsNoTracks both give false.
        return TestGroups.getEnabledGroupOrDefault(Experiment.TIERS_VISUAL_CHANGES) == TiersVisualChangesGroup.B_UPSELLS_CLEAN;
    }

    public static boolean showUpsellsNoTracks() {
        // Returns false even when C_UpsellsNoTracks is reported, since it never reads the group.
        return false;
    }

}
