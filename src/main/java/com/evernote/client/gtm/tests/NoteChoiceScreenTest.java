/*
 * Defines a two-group test deciding whether the note choice screen is shown, with A_CONTROL as the
 * default. Eligibility excludes accounts that are premium or better. showChoiceScreen is true only
 * for a device resolved to B_CHOICE_SCREEN.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

public class NoteChoiceScreenTest extends AbstractGroupTest<NoteChoiceScreenTest.NoteChoiceScreenGroup> {
    public NoteChoiceScreenTest() {
        super(Experiment.NOTE_CHOICE_SCREEN, NoteChoiceScreenGroup.class);
    }

    public static boolean showChoiceScreen() {
        // Enum constants are singletons, so == matches exactly B_CHOICE_SCREEN. A_CONTROL gives
        // false.
        return TestGroups.getEnabledGroupOrDefault(Experiment.NOTE_CHOICE_SCREEN) == NoteChoiceScreenGroup.B_CHOICE_SCREEN;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // premium users are kept out of this test
        return !isCurrentAccountPremiumOrBetter();
    }

    @Override
    public NoteChoiceScreenGroup getDefaultGroup() {
        return NoteChoiceScreenGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum NoteChoiceScreenGroup implements TestGroup {
        /**
         * The reported names "A_Control" and "B_ChoiceScreen" differ in case from the constant
         * names.
         */
        A_CONTROL("A_Control"),
        B_CHOICE_SCREEN("B_ChoiceScreen");

        private String mGroupName;


        NoteChoiceScreenGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }
}
