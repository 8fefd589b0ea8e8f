/*
 * Defines the experiment that picks which image type Collect uses. It has five groups, A to E,
 * each wrapping the matching value of the availability CollectImageTypeCopyGroup and reporting
 * that value's group name. Devices join only when their CollectTest group has Collect enabled, and
 * the default group is A_DOC_PHOTO.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;

/**
 * Copy test for Collect, this will test different types of Images
 */
public class CollectImageTypeCopyTest
        extends AbstractGroupTest<CollectImageTypeCopyTest.CollectImageTypeCopyGroup> {

    public CollectImageTypeCopyTest() {
        super(Experiment.COLLECT_IMAGE_TYPE_COPY, CollectImageTypeCopyGroup.class);
    }

    @NonNull
    public static CollectImageTypeCopyGroup getCollectTestGroup() {
        return (CollectImageTypeCopyGroup) TestGroups.getEnabledGroupOrDefault(Experiment.COLLECT_IMAGE_TYPE_COPY);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Membership depends on another experiment: only devices in CollectTest's Collect-enabled
        // group (B_COLLECT) take part.
        CollectTest.CollectGroup collectGroup = CollectTest.getCollectTestGroup();
        return collectGroup.isCollectEnabled();
    }

    @Override
    public boolean clearTestState() {
        // No state is cleared for this experiment.
        return false;
    }

    @Override
    public CollectImageTypeCopyGroup getDefaultGroup() {
        return CollectImageTypeCopyGroup.A_DOC_PHOTO;
    }

    public enum CollectImageTypeCopyGroup implements TestGroup {
        /**
         * Group names come from availability.CollectImageTypeCopyGroup, so the experiment labels must match that enum's
         * names.
         */
        A_DOC_PHOTO(com.evernote.android.collect.availability.CollectImageTypeCopyGroup.A_DOC_PHOTO),
        B_SCANNED_PHOTO(com.evernote.android.collect.availability.CollectImageTypeCopyGroup.B_SCANNED_PHOTO),
        C_CLEANED_PHOTO(com.evernote.android.collect.availability.CollectImageTypeCopyGroup.C_CLEANED_PHOTO),
        D_SCANNED_ORIGINAL(com.evernote.android.collect.availability.CollectImageTypeCopyGroup.D_SCANNED_ORIGINAL),
        E_CLEANED_ORIGINAL(com.evernote.android.collect.availability.CollectImageTypeCopyGroup.E_CLEANED_ORIGINAL);

        /**
         * The availability value this group maps to, exposed through getCollectImageTypeCopyGroup.
         */
        private final com.evernote.android.collect.availability.CollectImageTypeCopyGroup mCollectImageTypeCopyGroup;

        CollectImageTypeCopyGroup(com.evernote.android.collect.availability.CollectImageTypeCopyGroup collectImageMode) {
            mCollectImageTypeCopyGroup = collectImageMode;
        }

        public com.evernote.android.collect.availability.CollectImageTypeCopyGroup getCollectImageTypeCopyGroup() {
            return mCollectImageTypeCopyGroup;
        }

        @Override
        public String getGroupName() {
            // The name comes from the wrapped availability value, so this enum's labels follow
            // that enum's names.
            return mCollectImageTypeCopyGroup.getGroupName();
        }
    }
}
