/*
 * Wraps the collect module's BackwardsScanGroup values as experiment groups. Each group's name
 * comes from its matching BackwardsScanGroup rather than from a string kept here. Every device is
 * enrolled, the analytics event is sent once, and the companion reads nothing.
 */
package com.evernote.client.gtm.tests

import com.evernote.android.collect.availability.BackwardsScanGroup
import com.evernote.client.abtest.Experiment

class CollectBackwardsScanningExperiment :
        AbstractGroupTest<CollectBackwardsScanningExperiment.CollectBackwardsGroup>(
                Experiment.COLLECT_BACKWARDS_SCANNING_EXPERIMENT,
                CollectBackwardsScanningExperiment.CollectBackwardsGroup::class.java
        ) {

    override fun getDefaultGroup(): CollectBackwardsGroup {
        return CollectBackwardsGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun sendAnalyticsEventOnlyOnce(): Boolean {
        return true
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    /**
     * group is public, so the matching BackwardsScanGroup can be read back from an assigned
     * CollectBackwardsGroup.
     */
    enum class CollectBackwardsGroup(val group: BackwardsScanGroup) : TestGroup {
        A_CONTROL(BackwardsScanGroup.A_CONTROL),
        B_BACKWARDS_SCAN(BackwardsScanGroup.B_BACKWARDS_SCAN);

        override fun getGroupName(): String {
            return group.groupName
        }
    }

    companion object
}
