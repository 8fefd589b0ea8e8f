/*
 * Picks the illustration for the offline-notebooks card, with every device eligible and A_CONTROL
 * as the default. getDrawableId combines this test's group with OfflineNotebookDialogVisual's
 * control check and TiersNoPlusTest.disablePlusTier(). Together these choose among five drawables.
 * B_DEVICES always gets the single offline notebook illustration.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.obnevio.voicenote.R;

public class OfflineNotebookImageTest extends AbstractGroupTest<OfflineNotebookImageTest.OfflineNotebookImageGroup> {

    public OfflineNotebookImageTest() {
        super(Experiment.OFFLINE_NOTEBOOKS_IMAGES, OfflineNotebookImageGroup.class);
    }

    public static int getDrawableId() {
        // Decision table. If the image group is not control, the result is the offline notebook
        // illustration. If both this test and the dialog test are control, it is a premium travel
        // image. If only this test is control, it is a plus travel image. Each travel image is
        // green when disablePlusTier() is true and blue otherwise.
        if (isControlGroup()) {
            if (OfflineNotebookDialogVisual.isControlGroup()) {
                // Example: image A_CONTROL, dialog A_CONTROL and disablePlusTier() true give
                // vd_travel_with_everything_premium_green.
                return TiersNoPlusTest.disablePlusTier() ? R.drawable.vd_travel_with_everything_premium_green : R.drawable.vd_travel_with_everything_premium_330x147_blue;
            }
            return TiersNoPlusTest.disablePlusTier() ? R.drawable.vd_travel_with_everything_plus_330_x_147_green : R.drawable.vd_travel_with_everything_plus_330_x_147_blue;
        }
        // B_DEVICES lands here regardless of the dialog group or the tier check.
        return R.drawable.vd_offline_notebook_illo;
    }

    public static OfflineNotebookImageGroup getEnabledGroup() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.OFFLINE_NOTEBOOKS_IMAGES);
    }

    /**
     * @return true if user is assigned to @code OFFLINE_NOTEBOOKS_IMAGES.A_CONTROL, false otherwise.
     */
    public static boolean isControlGroup() {
        return getEnabledGroup() == OfflineNotebookImageGroup.A_CONTROL;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public OfflineNotebookImageGroup getDefaultGroup() {
        return OfflineNotebookImageGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum OfflineNotebookImageGroup implements TestGroup {
        A_CONTROL("A_Control"),
        B_DEVICES("B_Devices");

        private final String mGroupName;

        OfflineNotebookImageGroup(String groupName) {
            mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }


}
