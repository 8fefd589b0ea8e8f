/*
 * Chooses the registration illustration among five groups: A_CONTROL carries no image and each
 * other group carries a drawable id. A device is included only when
 * RegVisualCleanupTest.showVisualChange() and RegAllocationTimeoutTest.isExperimentsGroup() are
 * both true. D_OBJECTS_1 is the default group.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.obnevio.voicenote.R;

public class RegImagesTest extends AbstractGroupTest<RegImagesTest.RegImagesGroup> {

    public RegImagesTest() {
        super(Experiment.REGISTRATION_IMAGES, RegImagesGroup.class);
    }

    public static String getGroupName() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.REGISTRATION_IMAGES).getGroupName();
    }

    @DrawableRes
    @Nullable
    public static Integer getImageDrawableId() {
        // Gives null for A_CONTROL, which is why the return type is a nullable Integer rather than
        // int.
        return ((RegImagesGroup) TestGroups.getEnabledGroupOrDefault(Experiment.REGISTRATION_IMAGES)).getDrawableId();
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Both must hold. isExperimentsGroup as shown returns true, so the visual-change check
        // decides inclusion.
        return RegVisualCleanupTest.showVisualChange() && RegAllocationTimeoutTest.isExperimentsGroup();
    }

    @Override
    public RegImagesGroup getDefaultGroup() {
        return RegImagesGroup.D_OBJECTS_1;
    }

    public static boolean isControlGroup() {
        return true;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum RegImagesGroup implements TestGroup {
        /**
         * Boxed Integer lets A_CONTROL carry null, meaning no image.
         */
        A_CONTROL("A_Control", null),
        B_WOMAN("B_Woman", R.drawable.auth_illustration_collect),
        C_MAN("C_Man", R.drawable.auth_illustration_take),
        D_OBJECTS_1("D_Objects1", R.drawable.auth_illustration_objects),
        E_OBJECTS_2("E_Objects2", R.drawable.auth_illustration_objectscapture);

        private String mGroupName;
        private Integer mDrawableId;


        RegImagesGroup(String groupName, Integer drawableResId) {
            this.mGroupName = groupName;
            this.mDrawableId = drawableResId;
        }

        public Integer getDrawableId() {
            return mDrawableId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }
    }

}
