/*
 * Configures the RTE sync v2 group test. Every device is enrolled, and the default group is
 * B_RteSync_2 rather than A_Control.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.abtest.Experiment

/**
 * Class for a feature test called RTE Sync
 */
class RteSyncTest : AbstractGroupTest<RteSyncTest.RteSyncGroup>(Experiment.RTE_SYNC_V2, RteSyncTest.RteSyncGroup::class.java) {

    override fun getDefaultGroup(): RteSyncGroup {
        return RteSyncGroup.B_RTESYNC_2
    }

    override fun clearTestState(): Boolean {
        return true
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class RteSyncGroup(private val testGroupName: String) : TestGroup {

        A_CONTROL("A_Control"),
        B_RTESYNC_2("B_RteSync_2");

        override fun getGroupName(): String {
            return testGroupName
        }
    }

    companion object
}
