/*
 * Runs a two-group autofill experiment that enrolls a device only on Android 8.0 (API level 26) or
 * newer. Callers read the result through companion members that compare the group from TestGroups
 * with one enum constant.
 */
package com.evernote.client.gtm.tests

import android.os.Build
import com.evernote.client.abtest.Experiment
import com.evernote.client.abtest.TestGroups

/**
 * Determines whether the Autofill Framework is enabled on the device.
 */
class AutofillTest : AbstractGroupTest<AutofillTest.AutofillGroup>(Experiment.AUTOFILL_EXPERIMENT, AutofillTest.AutofillGroup::class.java) {

    override fun getDefaultGroup(): AutofillGroup {
        return AutofillGroup.A_CONTROL
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        // This uses the same check as the companion property, so enrollment and
        // isAutofillSupported always agree; an API 25 device gives false.
        return isAutofillSupported
    }

    override fun clearTestState(): Boolean {
        return false
    }

    enum class AutofillGroup(private val mGroupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_AUTOFILL("B_Autofill");

        override fun getGroupName(): String {
            return mGroupName
        }
    }

    companion object {

        val isAutofillSupported: Boolean
            get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

        /**
         * Enum constants are singletons, so the identity check works. Any group other than
         * B_AUTOFILL gives false.
         */
        val isAutofillEnabled: Boolean
            get() = TestGroups.getEnabledTestGroup(Experiment.AUTOFILL_EXPERIMENT) === AutofillGroup.B_AUTOFILL

        /** Whether the device is in the control group, where autofill stays off. */
        @JvmStatic
        fun isControlGroup(): Boolean =
            TestGroups.getEnabledTestGroup(Experiment.AUTOFILL_EXPERIMENT) === AutofillGroup.A_CONTROL

    }
}
