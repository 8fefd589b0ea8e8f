/*
 * Selects the layout resource for the offline-notebooks dialog among three visual variants, with
 * every device eligible and A_CONTROL as the default. getLayoutId resolves the current group and
 * returns that group's layout. isControlGroup is also read by OfflineNotebookImageTest to choose
 * an image for the control layout.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.obnevio.voicenote.R;

public class OfflineNotebookDialogVisual extends AbstractGroupTest<OfflineNotebookDialogVisual.OfflineNotebookDialogGroup> {

    public OfflineNotebookDialogVisual() {
        super(Experiment.OFFLINE_NOTEBOOKS_DIALOG_VISUAL, OfflineNotebookDialogGroup.class);
    }

    public static OfflineNotebookDialogGroup getEnabledGroup() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.OFFLINE_NOTEBOOKS_DIALOG_VISUAL);
    }

    public static int getLayoutId() {
        // Resolved on each call. A_CONTROL gives large_message_card_centered, B_SYSTEM the
        // system-dialog layout and C_VISUAL the custom-dialog layout.
        return getEnabledGroup().getLayout();
    }

    /**
     * @return @code true if user is assigned to {@link OfflineNotebookDialogGroup#A_CONTROL},
     * @code false otherwise.
     */
    public static boolean isControlGroup() {
        return getEnabledGroup() == OfflineNotebookDialogGroup.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public OfflineNotebookDialogGroup getDefaultGroup() {
        return OfflineNotebookDialogGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum OfflineNotebookDialogGroup implements TestGroup {
        A_CONTROL("A_Control", R.layout.large_message_card_centered),
        B_SYSTEM("B_System", R.layout.large_message_card_centered_system_dialog),
        C_VISUAL("C_Visual", R.layout.large_message_card_centered_custom_dialog);

        private final String mGroupName;
        private final int mLayout;

        /**
         * Each constant pairs its reported group name with one layout resource id.
         */
        OfflineNotebookDialogGroup(String groupName, int layoutId) {
            mGroupName = groupName;
            mLayout = layoutId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getLayout() {
            return mLayout;
        }
    }

}
