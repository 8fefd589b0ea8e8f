/*
 * Splits every device between two Skittle variants, FLE and interaction, with no control group.
 * A_SkittleFle is the default, and the empty companion offers no helper that reads the assigned
 * group.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.abtest.Experiment

class SkittleExperimentGroups : AbstractGroupTest<SkittleExperimentGroups.SkittleGroup>(Experiment.SKITTLE_EXPERIMENT_GROUPS, SkittleExperimentGroups.SkittleGroup::class.java) {

    override fun getDefaultGroup(): SkittleGroup {
        return SkittleGroup.A_SKITTLE_FLE
    }

    override fun clearTestState(): Boolean {
        return false
    }

    // Both groups use Skittle
    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class SkittleGroup(private val group: String) : TestGroup {
        A_SKITTLE_FLE("A_SkittleFle"),
        B_SKITTLE_INTERACTION("B_SkittleInteraction");

        override fun getGroupName(): String {
            return group
        }
    }

    companion object
}
