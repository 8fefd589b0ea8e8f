package com.evernote.client.gtm.tests

import android.text.TextUtils
import com.evernote.AppPrefs as Pref
import com.evernote.client.abtest.Experiment

class RegAllocationTimeoutExperiment : AbstractGroupTest<RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup>(Experiment.REGISTRATION_ALLOCATION_TIMEOUT, RegAllocationTimeoutExperiment.RegAllocationTimeoutGroup::class.java) {

    override fun getDefaultGroup(): RegAllocationTimeoutGroup {
        return RegAllocationTimeoutGroup.A_CONTROL
    }

    /**
     * The group is mirrored in a preference, which is wiped on reset so a stale name does not
     * linger.
     */
    override fun clearTestState(): Boolean {
        Pref.registrationAllocationGroup.clear()
        return true
    }

    /**
     * Places the device in the timeout group and stores that group in the preferences,
     * unless an override group is set.
     * @param useOverride whether to honour the override group of the test
     * @return the group enabled in this test for this device
     */
    override fun getEnabledTestGroup(useOverride: Boolean): RegAllocationTimeoutGroup? {
        // A non-empty override wins and skips the preference write, so forcing a group does not
        // change the stored allocation.
        if (useOverride) {
            val override = overrideGroup
            if (!TextUtils.isEmpty(override)) {
                return groupNameToGroup(override)
            }
        }

        // Store the timeout group if it is not already the stored one
        val enabledGroup: RegAllocationTimeoutGroup = RegAllocationTimeoutGroup.B_TIMEOUT
        // The write happens only when the stored value is empty or differs, so repeated lookups do
        // not rewrite the same value.
        if (Pref.registrationAllocationGroup.value.isEmpty() || enabledGroup.getGroupName() != Pref.registrationAllocationGroup.value) {
            Pref.registrationAllocationGroup.set(enabledGroup.getGroupName())
        }
        return enabledGroup
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class RegAllocationTimeoutGroup(private val mGroupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_TIMEOUT("B_Timeout");

        override fun getGroupName(): String {
            return mGroupName
        }
    }

    companion object
}
