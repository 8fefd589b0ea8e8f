/*
 * Splits free-trial users into five groups along two axes. The first is whether the trial is shown
 * after FLE (B, C) or before it (D, E). The second is whether a continue-with-basic option appears
 * (C, E) or not (B, D). Only devices in FreeTrialGlobalExperiment's B_Free_Trial group are
 * enrolled. Each helper reads the enabled group and tests it against the pair of constants for one
 * axis, so A_Control makes every helper false except isControl.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.abtest.Experiment
import com.evernote.client.abtest.TestGroups

class FreeTrialPlacementWithBasicExperiment : AbstractGroupTest<FreeTrialPlacementWithBasicExperiment.FreeTrialPlacementWithBasicGroup>(
        Experiment.FREE_TRIALS_WITH_BASIC, FreeTrialPlacementWithBasicExperiment.FreeTrialPlacementWithBasicGroup::class.java
) {

    override fun getDefaultGroup(): FreeTrialPlacementWithBasicGroup {
        return FreeTrialPlacementWithBasicGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        // only include users who are in the global free trial group
        return FreeTrialGlobalExperiment.isFreeTrialEnabled
    }

    enum class FreeTrialPlacementWithBasicGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_FLE_FT_NO_BASIC("B_FLE_FT_NoBasic"),
        C_FLE_FT_BASIC("C_FLE_FT_Basic"),
        D_FT_FIRST_NO_BASIC("D_FTFirst_NoBasic"),
        E_FT_FIRST_BASIC("E_FTFirst_Basic");

        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object {

        val isBasicFreeTrialGroup: Boolean
            get() {
                // The group is read once into a local, so both comparisons see the same value. For
                // example, E_FT_FIRST_BASIC gives true while D_FT_FIRST_NO_BASIC gives false.
                val group = TestGroups.getEnabledTestGroup(Experiment.FREE_TRIALS_WITH_BASIC)
                return group === FreeTrialPlacementWithBasicGroup.C_FLE_FT_BASIC || group === FreeTrialPlacementWithBasicGroup.E_FT_FIRST_BASIC
            }

        @JvmStatic
        val isControl: Boolean
            get() = TestGroups.getEnabledTestGroup(Experiment.FREE_TRIALS_WITH_BASIC) === FreeTrialPlacementWithBasicGroup.A_CONTROL

        @JvmStatic
        fun showFreeTrialAfterFle(): Boolean {
            // B and C both place the trial after FLE. C also makes showContinueWithBasic true.
            val group = TestGroups.getEnabledTestGroup(Experiment.FREE_TRIALS_WITH_BASIC)
            return group === FreeTrialPlacementWithBasicGroup.B_FLE_FT_NO_BASIC || group === FreeTrialPlacementWithBasicGroup.C_FLE_FT_BASIC
        }

        @JvmStatic
        fun showFreeTrialBeforeFle(): Boolean {
            // D and E place the trial first, so no group can be both before and after FLE.
            val group = TestGroups.getEnabledTestGroup(Experiment.FREE_TRIALS_WITH_BASIC)
            return group === FreeTrialPlacementWithBasicGroup.D_FT_FIRST_NO_BASIC || group === FreeTrialPlacementWithBasicGroup.E_FT_FIRST_BASIC
        }

        /**
         * If true, user can continue with basic instead.
         */
        @JvmStatic
        fun showContinueWithBasic(): Boolean {
            return isBasicFreeTrialGroup
        }
    }
}
