/*
 * Defines the A/B test that splits devices between in-app billing and web billing, with every
 * device eligible and BILLING_CONTROL as the default group. The static isForceWebBillingEnabled
 * query looks up the device's group once and keeps the answer in a static field. Later calls in
 * the same process return that field without another lookup.
 */
package com.evernote.client.gtm.tests;

import com.evernote.client.abtest.Experiment;
import com.evernote.client.abtest.TestGroups;
import com.evernote.logging.tagged.TaggedLogger;

public class InAppVsWebBillingTest extends AbstractGroupTest<InAppVsWebBillingTest.InAppVsWebBillingGroup> {

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(InAppVsWebBillingTest.class);
    /**
     * Tri-state cache. Null means not yet resolved. Once set, nothing in this class resets it, so
     * a later change of group is not seen by isForceWebBillingEnabled while the class stays
     * loaded.
     */
    private static Boolean sForceWebBillingEnabled = null;

    public InAppVsWebBillingTest() {
        super(Experiment.IAP_VS_WEB_BILLING, InAppVsWebBillingGroup.class);
    }

    @Override
    public boolean shouldIncludeDeviceInTest() {
        return true;
    }

    /**
     * The result is cached after the first lookup.
     *
     * @return true if the user is in the {@link InAppVsWebBillingGroup#WEB_BILLING} group
     */
    public static boolean isForceWebBillingEnabled() {
        if (sForceWebBillingEnabled != null) {
            if (DEBUG) {
                LOGGER.debug("isForceWebBillingEnabled - returning cached value = " + sForceWebBillingEnabled, null);
            }
            return sForceWebBillingEnabled;
        }

        // A null result from the lookup is handled below by caching false, the same answer as the
        // control group.
        InAppVsWebBillingGroup enabledGroup = TestGroups.getEnabledTestGroup(Experiment.IAP_VS_WEB_BILLING, false);
        if (enabledGroup == null) {
            if (DEBUG) {
                LOGGER.warn("isForceWebBillingEnabled - getEnabledTestGroup returned null; setting sForceWebBillingEnabled to false and returning", null);
            }
            sForceWebBillingEnabled = Boolean.FALSE;

        } else {
            if (DEBUG) {
                LOGGER.debug("isForceWebBillingEnabled - enabled test name = " + enabledGroup.name(), null);
            }
            // Only WEB_BILLING yields true. BILLING_CONTROL caches false, the same as a failed
            // lookup.
            sForceWebBillingEnabled = InAppVsWebBillingGroup.WEB_BILLING.equals(enabledGroup);
        }


        return sForceWebBillingEnabled;
    }


    @Override
    public InAppVsWebBillingGroup getDefaultGroup() {
        return InAppVsWebBillingGroup.BILLING_CONTROL;
    }

    @Override
    public boolean clearTestState() {
        return false;
    }

    public enum InAppVsWebBillingGroup implements TestGroup {
        /**
         * getGroupName reports strings such as "A_control", which differ from the constant names.
         */
        BILLING_CONTROL("A_control"),
        WEB_BILLING("B_webbilling");


        public String mGroupName;


        InAppVsWebBillingGroup(String groupName) {
            this.mGroupName = groupName;
        }

        @Override
        public String getGroupName() {
            return mGroupName;
        }

    }

}
