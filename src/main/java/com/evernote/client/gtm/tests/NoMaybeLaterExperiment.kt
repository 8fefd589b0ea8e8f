/*
 * Runs a two-group experiment that takes its enrollment rule from FirstNoteReminderTest. A device
 * joins only when FirstNoteReminderTest.showMessage() returns true, so any change to that method
 * also changes who is enrolled here.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.abtest.Experiment

class NoMaybeLaterExperiment : AbstractGroupTest<NoMaybeLaterExperiment.NoMaybeLaterGroup>(Experiment.NO_MAYBE_LATER_EXPERIMENT, NoMaybeLaterExperiment.NoMaybeLaterGroup::class.java) {

    override fun getDefaultGroup(): NoMaybeLaterGroup {
        return NoMaybeLaterGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        // same inclusion rule as in FirstNoteReminderTest
        return FirstNoteReminderTest.showMessage()
    }

    enum class NoMaybeLaterGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_NO_MAYBE_LATER("B_NoMaybeLater");

        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object
}
