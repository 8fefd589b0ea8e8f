/*
 * Defines the first-note reminder experiment with a CONTROL and a SHOW_REMINDERS group. Every
 * device is included and CONTROL is the default. showMessage returns true only when the enabled
 * group is SHOW_REMINDERS, and the experiment asks for its analytics event to be sent only once.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class FirstNoteReminderTest extends AbstractGroupTest<FirstNoteReminderTest.FirstNoteReminderGroup> {

    public enum FirstNoteReminderGroup implements TestGroup {
        CONTROL("A_Control"),
        SHOW_REMINDERS("B_Reminders");

        private String mGroupName;

        FirstNoteReminderGroup(String group) {
            mGroupName = group;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

    public FirstNoteReminderTest() {
        super(Experiment.FIRST_NOTE_REMINDER_EXPERIMENT, FirstNoteReminderGroup.class);
    }

    @Override
    public FirstNoteReminderGroup getDefaultGroup() {
        return FirstNoteReminderGroup.CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public boolean sendAnalyticsEventOnlyOnce() {
        return true;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }


    public static boolean showMessage() {
        // Comparing identity is enough for enum constants; any other group, including the default,
        // yields false.
        return TestGroups.getEnabledGroupOrDefault(Experiment.FIRST_NOTE_REMINDER_EXPERIMENT) == FirstNoteReminderGroup.SHOW_REMINDERS;
    }

}
