/*
 * Runs the tiers single-view transition experiment, which includes only devices shown the clean or
 * no-tracks upsells by TiersVisualChangesTest. doTransitionAnimation reports whether the reported
 * group is B_TransitionAnimation.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class TiersSingleViewTransitionTest extends AbstractGroupTest<TiersSingleViewTransitionTest.TiersSingleViewTransitionGroup> {

    public enum TiersSingleViewTransitionGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_TRANSITION_ANIMATION("B_TransitionAnimation");

        public String mGroupName;

        TiersSingleViewTransitionGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public TiersSingleViewTransitionTest() {
        super(Experiment.TIERS_SINGLE_VIEW_TRANSITION, TiersSingleViewTransitionGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Uses the same inclusion rule as TiersDeviceFeatureHighlightTest, so both experiments
        // admit the same devices.
        return TiersVisualChangesTest.showUpsellsClean() || TiersVisualChangesTest.showUpsellsNoTracks();
    }

    @Override
    public TiersSingleViewTransitionGroup getDefaultGroup() {
        return TiersSingleViewTransitionGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    /**
     * Any group other than B_TransitionAnimation, including the A_Control fallback, leaves the
     * animation off.
     */
    public static boolean doTransitionAnimation() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.TIERS_SINGLE_VIEW_TRANSITION) == TiersSingleViewTransitionGroup.B_TRANSITION_ANIMATION;
    }

}
