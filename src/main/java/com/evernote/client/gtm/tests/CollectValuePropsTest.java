/*
 * Defines the experiment that chooses the title and body strings of the Collect card, with four
 * groups that each hold a pair of string resources. Only devices in the Collect-enabled
 * CollectTest group take part, and A_COLLECT_SAVE is the default. getTitleResId and getBodyResId
 * each look up the enabled group on every call and return its resource.
 */
package com.evernote.client.gtm.tests;

import androidx.annotation.StringRes;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.obnevio.voicenote.R;

/**
 * Copy test for Collect, this will test different value props
 */
public class CollectValuePropsTest extends AbstractGroupTest<CollectValuePropsTest.CollectValuePropsGroup> {

    public CollectValuePropsTest() {
        super(Experiment.COLLECT_VALUE_PROPS, CollectValuePropsGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        CollectTest.CollectGroup collectGroup = CollectTest.getCollectTestGroup();
        return collectGroup.isCollectEnabled();
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    @Override
    public CollectValuePropsGroup getDefaultGroup() {
        return CollectValuePropsGroup.A_COLLECT_SAVE;
    }

    public static int getTitleResId(){
        // Each call looks the group up again, so the title and body match the same group only if
        // the assignment does not change between the two calls.
        return ((CollectValuePropsGroup)TestGroups.getEnabledGroupOrDefault(Experiment.COLLECT_VALUE_PROPS)).getTitleResId();
    }

    public static int getBodyResId(){
        return ((CollectValuePropsGroup)TestGroups.getEnabledGroupOrDefault(Experiment.COLLECT_VALUE_PROPS)).getBodyResId();
    }


    public enum CollectValuePropsGroup implements TestGroup {

        /**
         * Titles and bodies are shared: A and C use the same title, and B, C and D share one body.
         * For example, C_COLLECT_COLLECT shows A's title with B's body.
         */
        A_COLLECT_SAVE("A_CollectSave",R.string.card_collect_title,R.string.card_collect_body),
        B_SAVE_COLLECT("B_SaveCollect",R.string.collect_save_text_photos,R.string.collect_card_description),
        C_COLLECT_COLLECT("C_CollectCollect",R.string.card_collect_title,R.string.collect_card_description),
        D_FIND_COLLECT("D_FindCollect",R.string.collect_find_photos,R.string.collect_card_description);

        private final String mGroupName;

        private final @StringRes int mTitleResId;

        private final @StringRes int mBodyResId;

        CollectValuePropsGroup(String groupName,@StringRes int titleResId,@StringRes int bodyResId) {

            mGroupName=groupName;
            mTitleResId = titleResId;
            mBodyResId = bodyResId;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getTitleResId() {
            return mTitleResId;
        }

        public int getBodyResId() {
            return mBodyResId;
        }
    }
}
