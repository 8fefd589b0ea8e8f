/*
 * Runs a three-way billing presentation experiment that enrolls only devices already in
 * FreeTrialGlobalExperiment's B_Free_Trial group, so it depends on that experiment's assignment.
 * Callers use showMonthly and showAnnualAndMonthly, which return the companion properties. When
 * both are false, the enabled group is neither B_Monthly_Only nor C_Annual_And_Monthly.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.abtest.Experiment
import com.evernote.client.abtest.TestGroups

class BillingPresentationExperiment : AbstractGroupTest<BillingPresentationExperiment.BillingPresentationGroup>(
        Experiment.BILLING_PRESENTATION, BillingPresentationExperiment.BillingPresentationGroup::class.java
) {

    override fun getDefaultGroup(): BillingPresentationGroup {
        return BillingPresentationGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        // only include users who are in the global free trial group
        return FreeTrialGlobalExperiment.isFreeTrialEnabled
    }

    enum class BillingPresentationGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_MONTHLY_ONLY("B_Monthly_Only"),
        C_ANNUAL_MONTHLY("C_Annual_And_Monthly");
        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object {

        /**
         * Each property tests a different constant by identity, so at most one of
         * isAnnualAndMonthly and isMonthlyOnly is true at a time. A_Control makes both false.
         */
        val isAnnualAndMonthly: Boolean
            get() = TestGroups.getEnabledTestGroup(Experiment.BILLING_PRESENTATION) === BillingPresentationGroup.C_ANNUAL_MONTHLY

        val isMonthlyOnly: Boolean
            get() = TestGroups.getEnabledTestGroup(Experiment.BILLING_PRESENTATION) === BillingPresentationGroup.B_MONTHLY_ONLY

        @JvmStatic
        fun showAnnualAndMonthly(): Boolean {
            return isAnnualAndMonthly
        }

        @JvmStatic
        fun showMonthly(): Boolean {
            return isMonthlyOnly
        }
    }
}
