/*
 * Catalogues the app's experiments and remote flags as enum constants, each carrying an id string,
 * an optional AbstractGroupTest subclass and three flags fixed at construction. Callers reach the
 * test object through getBaseTest, which builds it from that class on first use and caches it on
 * the constant, so every caller in the process shares one instance per experiment. The other
 * getters derive values from the stored fields: getSplitTestAction adds a "+" prefix for
 * pre-registration tests, and isV2Test is true only when a test class exists and the experiment is
 * not a Firebase test.
 */
package com.evernote.client.abtest;

import com.evernote.client.gtm.tests.AbstractGroupTest;
import com.evernote.client.gtm.tests.AppRaterTest;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.BillingPresentationExperiment;
import com.evernote.client.gtm.tests.CollectBackwardsScanningExperiment;
import com.evernote.client.gtm.tests.CollectImageTypeCopyTest;
import com.evernote.client.gtm.tests.CollectTest;
import com.evernote.client.gtm.tests.CollectValuePropsTest;
import com.evernote.client.gtm.tests.EngineControllerTest;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.client.gtm.tests.FreeTrialGlobalExperiment;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.client.gtm.tests.HvaCarouselExperiment;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.gtm.tests.InkSharedBufferTest;
import com.evernote.client.gtm.tests.NoMaybeLaterExperiment;
import com.evernote.client.gtm.tests.NoteChoiceScreenTest;
import com.evernote.client.gtm.tests.OfflineNotebookCopyTest;
import com.evernote.client.gtm.tests.OfflineNotebookDialogVisual;
import com.evernote.client.gtm.tests.OfflineNotebookImageTest;
import com.evernote.client.gtm.tests.OfflineNotebooksTest;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.client.gtm.tests.PremiumEducationReminderTest;
import com.evernote.client.gtm.tests.QuotaChoiceScreenTest;
import com.evernote.client.gtm.tests.RegAllocationTimeoutExperiment;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegValuePropCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.gtm.tests.RteSyncTest;
import com.evernote.client.gtm.tests.SkittleExperimentGroups;
import com.evernote.client.gtm.tests.TiersDeviceFeatureHighlightTest;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.gtm.tests.TiersPriceCtaTest;
import com.evernote.client.gtm.tests.TiersSingleViewTransitionTest;
import com.evernote.client.gtm.tests.TiersVisualChangesTest;
import com.evernote.client.gtm.tests.UpgradeIconColorTest;
import com.evernote.client.gtm.tests.UpgradeInTopDrawerTest;
import com.evernote.logging.tagged.TaggedLogger;

/**
 * Names and data/info classes for experiments
 */
public enum Experiment {

    /**
     * A trailing 1 selects the three- or four-argument constructor and sets the Firebase flag, so
     * isV2Test is false for all of these constants even though they have a test class.
     */
    FREE_TRIALS_WITH_BASIC("DRDNOTE_29978_NewUserFreeTrialContinueWithBasic", FreeTrialPlacementWithBasicExperiment.class, 1),
    BILLING_PRESENTATION("DRDNOTE_27022_BillingPresentation", BillingPresentationExperiment.class, 1),
    FREE_TRIALS_GLOBAL("DRDNOTE_27015_FreeTrialGlobal", FreeTrialGlobalExperiment.class, 1),
    HVA_CAROUSEL("DRDNOTE_29043_HvaCarousel", HvaCarouselExperiment.class, 1),
    FORMATTING_BAR_EXPERIMENT("DRDNOTE_28351_NewFormattingBar", FormattingBarExperiment.class, 1),
    SKITTLE_EXPERIMENT_GROUPS("DRDNOTE_28759_SkittleExperimentGroup", SkittleExperimentGroups.class, 1),
    NO_MAYBE_LATER_EXPERIMENT("DRDNOTE_28308_NoMaybeLater", NoMaybeLaterExperiment.class, 1),
    COLLECT_BACKWARDS_SCANNING_EXPERIMENT("DRDNOTE_28338_BackwardsScan", CollectBackwardsScanningExperiment.class, 1),
    AUTOFILL_EXPERIMENT("DRDNOTE_28241_Autofill", AutofillTest.class, 1),
    /**
     * The trailing true marks a pre-registration test, so getSplitTestAction returns
     * "+DRDNOTE_26668_RegAllocationTimeout" instead of the bare id.
     */
    REGISTRATION_ALLOCATION_TIMEOUT("DRDNOTE_26668_RegAllocationTimeout", RegAllocationTimeoutExperiment.class, 1, true),
    PREMIUM_EDUCATION_REMINDER("DRDNOTE_27121_PremiumEducationReminder", PremiumEducationReminderTest.class, 1),
    PREMIUM_EDUCATION_POST_CONVERSION("DRDNOTE_27120_PremiumEducationPostConversion", PremiumEducationPostConversionTest.class, 1),
    COLLECT_TEST("DRDNOTE_26451_AndroidCollect_v2", CollectTest.class, 1),
    QUOTA_CHOICE_SCREEN("DRDNOTE_26173_QuotaChoiceScreen_v2", QuotaChoiceScreenTest.class, 1),
    NOTE_CHOICE_SCREEN("DRDNOTE_26213_NoteChoiceScreen_v2", NoteChoiceScreenTest.class, 1),
    OFFLINE_NOTEBOOKS_COPY("DRDNOTE_26568_OfflineNotebookCopy", OfflineNotebookCopyTest.class, 1),
    OFFLINE_NOTEBOOKS_IMAGES("DRDNOTE_26567_OfflineNotebookImages", OfflineNotebookImageTest.class, 1),
    OFFLINE_NOTEBOOKS_DIALOG_VISUAL("DRDNOTE_26566_OfflineNotebookDialogVisual", OfflineNotebookDialogVisual.class, 1),
    REGISTRATION_REASSURE_COPY("DRDNOTE_26556_RegReassureCopy", RegReassureCopyTest.class, 1, true),
    REGISTRATION_VALUE_PROPS_COPY("DRDNOTE_26557_RegValuePropCopy", RegValuePropCopyTest.class, 1, true),
    REGISTRATION_IMAGES("DRDNOTE_26558_RegImages", RegImagesTest.class, 1, true),
    REGISTRATION_VISUAL_CLEANUP("DRDNOTE_26555_RegVisualCleanup", RegVisualCleanupTest.class, 1, true),
    TIERS_SINGLE_VIEW_TRANSITION("DRDNOTE_26477_TiersSingleViewTransition", TiersSingleViewTransitionTest.class, 1),
    TIERS_NO_PLUS("DRDNOTE_26559_TiersNoPlus", TiersNoPlusTest.class, 1),
    TIERS_DEVICE_FEATURE_HIGHLIGHT("DRDNOTE_26476_TiersDeviceFeatureHighlight", TiersDeviceFeatureHighlightTest.class, 1),
    TIERS_VISUAL_CHANGES("DRDNOTE_26475_TiersVisualChanges", TiersVisualChangesTest.class, 1),
    TIERS_PRICE_CTA("DRDNOTE_26473_TiersPriceCTA", TiersPriceCtaTest.class, 1),
    COLLECT_IMAGE_TYPE_COPY("DRDNOTE_26627_CollectImageTypeCopy", CollectImageTypeCopyTest.class, 1),
    COLLECT_VALUE_PROPS("DRDNOTE_26626_CollectValueProps", CollectValuePropsTest.class, 1),
    FIRST_NOTE_REMINDER_EXPERIMENT("DRDNOTE_26360_FLEReminder", FirstNoteReminderTest.class, 1),
    UPGRADE_ICON_COLOR("DRDNOTE_25982_PermUpgradeColor", UpgradeIconColorTest.class, 1),
    UPGRADE_IN_TOP_DRAWER("DRDNOTE_25983_PermUpgradeTopDrawer", UpgradeInTopDrawerTest.class, 1),
    OFFLINE_NOTEBOOKS("DRDNOTE_24611_v2", OfflineNotebooksTest.class, 1),

    /**
     * The two-argument constructor leaves every flag false, so with a non-null class this constant
     * is one where isV2Test returns true.
     */
    IAP_VS_WEB_BILLING("conv_drd_webBilling_DRDNOTE-19975_v1", InAppVsWebBillingTest.class),
    /**
     * Uses the full constructor directly, and it is the only constant here that sets
     * useVersionCodeInBucketCalculation to true; firebase 0 and prereg false.
     */
    APP_RATER_TEST("flag_drd_appRater_DRDNOTE-19940", AppRaterTest.class, true, 0, false),

    /**
     * A null class means getBaseTest always returns null and isV2Test is false; these constants
     * only supply an id string.
     */
    DUMMY_FOR_REGRESSION("regression", null),
    PURCHASE_ELIGIBILITY("PlusToPremium", null),
    FEATURE_CUSTOM_FONTS("feature_custom_fonts", null),
    FEATURE_CE("feature_ce", null),
    FEATURE_APP_INDEX("feature_app_index", null),
    APP_INDEX_SERVICE_PERIOD("app_index_service_period", null),
    TEALIUM_ENABLED("tealium_enabled", null),
    RTE_SYNC_V2("DRDNOTE_27394_rte_sync_v2", RteSyncTest.class, 1),
    ENGINE_CONTROLLER("flag_drd_commEngine_DRDNOTE-20204", EngineControllerTest.class),
    INK_SHARED_BUFFER_ENABLED("DRDNOTE_26749", InkSharedBufferTest.class, 1),

    PLUS_ENABLED("plus_enabled", null),
    APP_VERSION_THRESHOLD("app_version_threshold", null),
    INACTIVITY_SYNC_TIMEOUT("inactivity_sync_timeout_days", null),
    DYNAMIC_FOREGROUND_SYNC_ENABLED("dynamic_foreground_sync_enabled", null);

    /**
     * Assigned in the static block, which runs only after every constant has been constructed, so
     * constructors must not touch it; it is null at that point.
     */
    protected static final TaggedLogger LOGGER;

    static {
        String simpleName = Experiment.class.getSimpleName();
        LOGGER = new TaggedLogger(simpleName, null);
    }

    private final String mId;
    /**
     * Null for id-only constants; it controls both lazy creation in getBaseTest and the result of
     * isV2Test.
     */
    private final Class<? extends AbstractGroupTest> mTestClass;
    private final boolean mUseVersionCodeInBucketCalculation;
    private final boolean mIsFireBaseTest;
    private final boolean mIsPreRegistrationTest;

    /**
     * Mutable cache on an otherwise immutable enum constant, so it is shared by every caller; it
     * stays null after a failed creation, which makes the next getBaseTest call try again.
     */
    private AbstractGroupTest<?> mTest;

    /**
     * Every shorter constructor delegates to the five-argument one with false and 0 as defaults.
     */
    Experiment(String id, Class<? extends AbstractGroupTest> clazz) {
        this(id, clazz, false, 0, false);
    }

    Experiment(String id, Class<? extends AbstractGroupTest> clazz, int firebaseTest) {
        this(id, clazz, false, firebaseTest, false);
    }

    Experiment(String id, Class<? extends AbstractGroupTest> clazz, int firebaseTest, boolean prereg) {
        this(id, clazz, false, firebaseTest, prereg);
    }

    Experiment(String id, Class<? extends AbstractGroupTest> clazz, boolean useVersionCodeInBucketCalculation, int firebase, boolean prereg) {
        mId = id;
        mTestClass = clazz;
        mUseVersionCodeInBucketCalculation = useVersionCodeInBucketCalculation;
        // a value of 1 marks a Firebase test
        mIsFireBaseTest = firebase == 1;
        mIsPreRegistrationTest = prereg;
    }

    /**
     * Creates the test through the class's no-argument constructor on first call and returns the
     * cached object afterwards. Any exception is logged and null is returned, so callers must
     * handle null both for id-only constants and for classes that cannot be instantiated. There is
     * no locking, so concurrent first calls may each create an instance and the last write wins.
     */
    public AbstractGroupTest getBaseTest() {
        if (mTest == null && mTestClass != null) {
            try {
                mTest = mTestClass.newInstance();
            } catch (Exception e) {
                LOGGER.error("getBaseTest - failed to create object for " + mTestClass, e);
            }
        }
        return mTest;
    }

    public String getId() {
        return mId;
    }

    public String getSplitTestAction() {
        // For example, REGISTRATION_IMAGES yields "+DRDNOTE_26558_RegImages" while COLLECT_TEST
        // yields "DRDNOTE_26451_AndroidCollect_v2".
        return mIsPreRegistrationTest ? "+" + mId : mId;
    }

    public boolean isFirebaseTest() {
        return mIsFireBaseTest;
    }

    /**
     * True only when a test class exists and the Firebase flag is false; for example
     * ENGINE_CONTROLLER is true, RTE_SYNC_V2 is false, and PLUS_ENABLED is false.
     */
    public boolean isV2Test() {
        return mTestClass != null && !mIsFireBaseTest;
    }

    @Override
    public String toString() {
        // Returns the id, not the constant name, so string concatenation and logging show for
        // example "DRDNOTE_24611_v2" rather than "OFFLINE_NOTEBOOKS".
        return mId;
    }

    /**
     * Set only through the five-argument constructor, which means APP_RATER_TEST is the one
     * constant returning true.
     */
    public boolean useVersionCodeInBucketCalculation() {
        return mUseVersionCodeInBucketCalculation;
    }
}
