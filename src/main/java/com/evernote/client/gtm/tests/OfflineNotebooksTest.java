/*
 * Exposes the four-way offline notebooks test as one boolean query per group, with every device
 * eligible and CONTROL as the default. The empty-state and after-creation queries also require
 * hasPayingAccount() to be false. A paying account in either of those groups therefore gets false
 * from all four queries. Each query resolves the group again when called.
 */
package com.evernote.client.gtm.tests;

import com.evernote.Evernote;
import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.logging.tagged.TaggedLogger;

public class OfflineNotebooksTest extends AbstractGroupTest<OfflineNotebooksTest.OfflineNotebooksGroup> {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(OfflineNotebooksTest.class);
    /**
     * True for any build that is not a custom build.
     */
    private static final boolean DEBUG = !Evernote.isCustomBuild();

    public OfflineNotebooksTest() {
        super(Experiment.OFFLINE_NOTEBOOKS, OfflineNotebooksGroup.class);
    }

    private static OfflineNotebooksGroup getEnabledGroup() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.OFFLINE_NOTEBOOKS);
    }

    public static boolean isControl() {
        // Calling equals on the constant, not on the lookup result, means a null result gives
        // false instead of throwing.
        return OfflineNotebooksGroup.CONTROL.equals(getEnabledGroup());
    }

    public static boolean isPromptAfterCreation() {
        // Matching the group is not enough. A paying account in D_after_creation gets false, the
        // same as a device in another group.
        return OfflineNotebooksGroup.PROMPT_AFTER_CREATION.equals(getEnabledGroup()) && !hasPayingAccount();
    }

    public static boolean isShowOnCreateDialog() {
        // Unlike the empty-state and after-creation checks, this one ignores payment status.
        return OfflineNotebooksGroup.ON_CREATE_DIALOG.equals(getEnabledGroup());
    }

    public static boolean isShowOnEmptyState() {
        return OfflineNotebooksGroup.ON_EMPTY_STATE.equals(getEnabledGroup()) && !hasPayingAccount();
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public OfflineNotebooksGroup getDefaultGroup() {
        return OfflineNotebooksGroup.CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum OfflineNotebooksGroup implements TestGroup {
        /**
         * CONTROL reports the name "A_control_holdout".
         */
        CONTROL("A_control_holdout"),
        ON_CREATE_DIALOG("B_create_dialog"),
        ON_EMPTY_STATE("C_empty_state"),
        PROMPT_AFTER_CREATION("D_after_creation");


        public String mGroupName;

        OfflineNotebooksGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

    }

}
