package com.evernote.client.gtm.tests;

import androidx.annotation.NonNull;

import com.evernote.android.collect.availability.CollectImageMode2;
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
        // Returns the assigned group, or A_DOC_PHOTO when there is none.
        return (CollectImageTypeCopyGroup) TestGroups.getEnabledGroupOrDefault(Experiment.COLLECT_IMAGE_TYPE_COPY);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        // Inclusion depends on the CollectTest group, so devices in A_CONTROL are excluded.
        CollectTest.CollectGroup collectGroup = CollectTest.getCollectTestGroup();
        return collectGroup.isCollectEnabled();
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public CollectImageTypeCopyGroup getDefaultGroup() {
        return CollectImageTypeCopyGroup.A_DOC_PHOTO;
    }

    public enum CollectImageTypeCopyGroup implements TestGroup {
        /**
         * Group names come from CollectImageMode2, so the experiment labels must match that enum's
         * names.
         */
        A_DOC_PHOTO(CollectImageMode2.A_DOC_PHOTO),
        B_SCANNED_PHOTO(CollectImageMode2.B_SCANNED_PHOTO),
        C_CLEANED_PHOTO(CollectImageMode2.C_CLEANED_PHOTO),
        D_SCANNED_ORIGINAL(CollectImageMode2.D_SCANNED_ORIGINAL),
        E_CLEANED_ORIGINAL(CollectImageMode2.E_CLEANED_ORIGINAL);

        private final CollectImageMode2 mCollectImageTypeCopyGroup;

        CollectImageTypeCopyGroup(CollectImageMode2 collectImageMode) {
            mCollectImageTypeCopyGroup = collectImageMode;
        }

        public CollectImageMode2 getCollectImageTypeCopyGroup() {
            return mCollectImageTypeCopyGroup;
        }

        @Override
        public String getGroupName() {
            return mCollectImageTypeCopyGroup.getGroupName();
        }
    }
}
