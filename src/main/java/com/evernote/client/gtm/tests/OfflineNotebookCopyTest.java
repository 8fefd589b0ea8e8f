/*
 * Maps the offline-notebooks card copy test to string resources: each of four groups carries a
 * title and body pair plus premium variants of both. getTitleId and getBodyId first check
 * TiersNoPlusTest.disablePlusTier(). When it is true they return the premium variant from the
 * resolved group, otherwise the regular one. Every device is eligible and A_CONTROL is the
 * default. Each getter resolves the group again on every call instead of keeping it.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.obnevio.voicenote.R;

public class OfflineNotebookCopyTest extends AbstractGroupTest<OfflineNotebookCopyTest.OfflineNotebookCopyGroup> {

    public OfflineNotebookCopyTest() {
        super(Experiment.OFFLINE_NOTEBOOKS_COPY, OfflineNotebookCopyGroup.class);
    }

    public static int getBodyId() {
        // Example: for B_SIMPLE with disablePlusTier() true this returns
        // card_work_from_anywhere_body_simple_premium; with it false,
        // card_work_from_anywhere_body_simple.
        return TiersNoPlusTest.disablePlusTier() ? getEnabledGroup().getBodyCopyPremium() : getEnabledGroup().getBodyId();
    }

    public static OfflineNotebookCopyGroup getEnabledGroup() {
        return TestGroups.getEnabledGroupOrDefault(Experiment.OFFLINE_NOTEBOOKS_COPY);
    }

    public static int getTitleId() {
        // The premium titles of B_SIMPLE, C_EMOTIONAL and D_NOTEBOOK_NAME are the same resources
        // as their regular titles. Only A_CONTROL's title changes with the tier check.
        return TiersNoPlusTest.disablePlusTier() ? getEnabledGroup().getTitleCopyPremium() : getEnabledGroup().getTitleId();
    }

    /**
     * @return true if user is assigned to {@link OfflineNotebookCopyGroup#D_NOTEBOOK_NAME}, false otherwise.
     */
    public static boolean isNotebookNameGroup() {
        return getEnabledGroup() == OfflineNotebookCopyGroup.D_NOTEBOOK_NAME;
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    @Override
    public OfflineNotebookCopyGroup getDefaultGroup() {
        return OfflineNotebookCopyGroup.A_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum OfflineNotebookCopyGroup implements TestGroup {
        /**
         * Argument order is name, title, premium title, body, premium body. That order differs
         * from the field declaration order, so new constants must follow the constructor
         * signature. A_CONTROL passes the same body for both the regular and premium body.
         */
        A_CONTROL("A_Control", R.string.card_work_from_anywhere_title, R.string.card_work_from_anywhere_title_premium, R.string.card_work_from_anywhere_body, R.string.card_work_from_anywhere_body),
        B_SIMPLE("B_Simple", R.string.card_work_from_anywhere_title_simple, R.string.card_work_from_anywhere_title_simple, R.string.card_work_from_anywhere_body_simple, R.string.card_work_from_anywhere_body_simple_premium),
        C_EMOTIONAL("C_Emotional", R.string.card_work_from_anywhere_title_emotional, R.string.card_work_from_anywhere_title_emotional, R.string.card_work_from_anywhere_body_emotional, R.string.card_work_from_anywhere_body_emotional_premium),
        /**
         * D_NOTEBOOK_NAME reuses the emotional premium body, so with the plus tier disabled its
         * body matches C_EMOTIONAL's.
         */
        D_NOTEBOOK_NAME("D_NotebookName", R.string.card_work_from_anywhere_title_notebook, R.string.card_work_from_anywhere_title_notebook, R.string.card_work_from_anywhere_body_notebook, R.string.card_work_from_anywhere_body_emotional_premium);

        private final String mGroupName;
        private final int mTitle;
        private final int mBody;
        private final int mTitleCopyPremium;
        private final int mBodyCopyPremium;

        OfflineNotebookCopyGroup(String groupName, int title, int titleCopyPremium, int body, int bodyCopyPremium) {
            mGroupName = groupName;
            mTitle = title;
            mBody = body;
            mTitleCopyPremium = titleCopyPremium;
            mBodyCopyPremium = bodyCopyPremium;

        }

        public int getBodyCopyPremium() {
            return mBodyCopyPremium;
        }

        public int getBodyId() {
            return mBody;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

        public int getTitleCopyPremium() {
            return mTitleCopyPremium;
        }

        public int getTitleId() {
            return mTitle;
        }
    }

}
