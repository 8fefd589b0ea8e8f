/*
 * Runs the tiers device-feature-highlight experiment as a follow-on to TiersVisualChangesTest. A
 * device is included only when that test shows upsells clean or no-tracks.
 * showDeviceFeatureHighlight tells whether the reported group is B_DeviceFocus.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class TiersDeviceFeatureHighlightTest extends AbstractGroupTest<TiersDeviceFeatureHighlightTest.TiersDeviceFeatureHighlightGroup> {

    public enum TiersDeviceFeatureHighlightGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_DEVICE_FOCUS("B_DeviceFocus");

        public String mGroupName;

        TiersDeviceFeatureHighlightGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public TiersDeviceFeatureHighlightTest() {
        super(Experiment.TIERS_DEVICE_FEATURE_HIGHLIGHT, TiersDeviceFeatureHighlightGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks();
    }

    @Override
    public TiersDeviceFeatureHighlightGroup getDefaultGroup() {
        return TiersDeviceFeatureHighlightGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public static boolean showDeviceFeatureHighlight() {
        // Identity comparison works because enum constants are singletons; any other group,
        // including the A_Control fallback, gives false.
        return TestGroups.getEnabledGroupOrDefault(Experiment.TIERS_DEVICE_FEATURE_HIGHLIGHT) == TiersDeviceFeatureHighlightGroup.B_DEVICE_FOCUS;
    }

}
