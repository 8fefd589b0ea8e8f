/*
 * Defines a two-group experiment for a new formatting bar that enrolls every device. The companion
 * property reports whether the enabled group is B_NewFormattingBar.
 */
package com.evernote.client.gtm.tests

import com.evernote.client.abtest.Experiment
import com.evernote.client.abtest.TestGroups

class FormattingBarExperiment : AbstractGroupTest<FormattingBarExperiment.FormattingBarGroup>(Experiment.FORMATTING_BAR_EXPERIMENT, FormattingBarExperiment.FormattingBarGroup::class.java) {
    override fun getDefaultGroup(): FormattingBarGroup {
        return FormattingBarGroup.A_CONTROL
    }

    override fun clearTestState(): Boolean {
        return false
    }

    override fun shouldIncludeDeviceInTest(): Boolean {
        return true
    }

    enum class FormattingBarGroup(private val groupName: String) : TestGroup {
        A_CONTROL("A_Control"),
        B_NEW_FORMATTING_BAR("B_NewFormattingBar");

        override fun getGroupName(): String {
            return groupName
        }
    }

    companion object {
        val isNewFormattingBarEnabled: Boolean
            get() {
                val testGroup: TestGroup = TestGroups.getEnabledTestGroup(Experiment.FORMATTING_BAR_EXPERIMENT)
                // The cast takes the returned group to be a FormattingBarGroup. The identity check
                // then holds only for B_NEW_FORMATTING_BAR, so A_Control gives false.
                return testGroup as FormattingBarGroup === FormattingBarGroup.B_NEW_FORMATTING_BAR
            }
    }
}
