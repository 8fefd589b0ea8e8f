/*
 * Runs the global free-trial experiment. BillingPresentationExperiment and
 * FreeTrialPlacementWithBasicExperiment use it as a gate and include a device only when
 * isFreeTrialEnabled is true here. Enrollment also needs a non-paying current account that is
 * eligible for a free trial.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.AccountUtils
import com.evernote.client.abtest.Experiment
import com.evernote.client.abtest.TestGroups
import com.evernote.util.AppLocator as Global

class FreeTrialGlobalExperiment : AbstractGroupTest<FreeTrialGlobalExperiment.FreeTrialGlobalGroup>(Experiment.FREE_TRIALS_GLOBAL, FreeTrialGlobalExperiment.FreeTrialGlobalGroup::class.java) {

    override fun shouldIncludeDeviceInTest(): Boolean {
        // Include if user is not paying and the active or default account is eligible
        return !isPayingCurrentAccount() && AccountUtils.isEligibleForFreeTrial(Global.accountManager().activeOrDefaultAccount)
    }

    override fun getDefaultGroup(): FreeTrialGlobalGroup {
        return FreeTrialGlobalGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    enum class FreeTrialGlobalGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_FREE_TRIAL("B_Free_Trial");
        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object {

        /**
         * This is an identity check against B_FREE_TRIAL. shouldShowFreeTrials returns the same
         * value and is static for Java callers.
         */
        val isFreeTrialEnabled: Boolean
            get() = TestGroups.getEnabledTestGroup(Experiment.FREE_TRIALS_GLOBAL) === FreeTrialGlobalGroup.B_FREE_TRIAL

        @JvmStatic
        fun shouldShowFreeTrials(): Boolean {
            return isFreeTrialEnabled
        }
    }
}
