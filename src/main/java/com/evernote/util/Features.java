/*
 * Declares the app's feature and build-type checks and gives many of them extra names. A small set
 * of abstract checks is left to an implementation, and most default methods forward unchanged to
 * one of them, so several differently named calls return the same value; every logging-named check
 * below, for instance, returns isLoggingEnabled. A few defaults combine two checks or read the
 * current account's session info, and two static methods create dialog builders. The nested
 * Feature enum names the features that isEnabledForAccount and the other Feature-taking checks
 * accept.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.Nullable;

import com.evernote.android.collect.availability.CollectEligibility;
import com.evernote.client.AbstractAccount;
import com.evernote.ui.helper.ENAlertDialogBuilder;

/**
 * Feature availability checks.
 */
public interface Features {
    /** The app's dialog builder, under the names that screens ask for it by. */
    static ENAlertDialogBuilder createBuilder(Context context) {
        // Each call returns a new builder with nothing cached, and createSimpleBuilder below
        // builds exactly the same thing.
        return new ENAlertDialogBuilder(context);
    }

    static ENAlertDialogBuilder createSimpleBuilder(Context context) {
        return new ENAlertDialogBuilder(context);
    }

    /**
     * This overload takes a context, but the two-argument isEnabled default below does not reach
     * it; that one routes to isEnabledForAccount.
     */
    boolean isEnabled(Context context, Feature feature, @Nullable AbstractAccount account);

    /**
     * isPublicBuild returns exactly this value.
     */
    boolean isBetaBuild();

    @Nullable
    CollectEligibility getCollectEligibility();

    boolean isAllowedForAccount(AbstractAccount account);

    void setOverride(boolean enabled, long expiry);

    /**
     * isEnabled(), isFeatureEnabled(), isDebug, isDebugEnabled, isCiOrDevBuild and
     * shouldThrowRuntimeExceptions all return exactly this value.
     */
    boolean isDebugBuild();

    boolean isVisibleForAccount(AbstractAccount account);

    boolean isReleaseBuild();

    boolean isSupportedOn(Context context);

    boolean isDogfoodBuild();

    boolean isTestBuild();

    boolean isFeatureEnabled(Feature feature);

    boolean isAutomationBuild();

    /**
     * isEnabled with a Feature, isAvailable with a Feature and isAppIndexEnabled all end here. The
     * one-argument isEnabled and isAppIndexEnabled pass a null account.
     */
    boolean isEnabledForAccount(Feature feature, @Nullable AbstractAccount account);

    boolean isAvailableOn(Context context);

    boolean isEnabledForKey(Context context, String key);

    boolean isAllowedOn(Context context);

    boolean isAmazonBuild();

    boolean isPreloadBuild();

    boolean isActiveOn(Context context);

    boolean isEmulator();

    boolean isFeatureAvailable(Feature feature);

    /**
     * Six test-option defaults return exactly this value, and init calls it and discards the
     * result.
     */
    boolean isInternalBuild();

    boolean isLowMemoryDevice();

    boolean isVisibleOn(Context context);

    void setExpiry(long expiry);

    // The checks as FeatureChecker implements them.

    boolean isEnabledInContext(Context context, Feature feature, @Nullable AbstractAccount account);

    @Nullable
    CollectEligibility getCollectConfig();

    /** Sleeps for the given time on development and CI builds when isEnable is set. */
    void setExpiryOverride(boolean isEnable, long seconds);

    /** True on Chromium / ARC devices. */
    boolean isEnabledGlobally();

    /** True when the account (or, logged out, the bootstrap override) uses a staging service. */
    boolean isAccountFeatureOn(AbstractAccount account);

    /** True when the active account talks to a staging service (isAccountFeatureOn). */
    default boolean useStageServer() {
        // The current account is looked up on each call, with no caching here.
        return isAccountFeatureOn(AppLocator.accountManager().getAccount());
    }

    boolean isDevBuild();

    /** True while the multi-shot camera is switched on in the settings. */
    boolean isEnabledInApp(Context context);

    /** True on prerelease builds. */
    boolean isAvailable();

    /** True when any account has the feature. */
    boolean isFeatureSupported(Feature feature);

    /** True when the device has a microphone. */
    boolean isEnabledForContext(Context context);

    /** True when the device has the system feature named by tag. */
    boolean isEnabledForTag(Context context, String tag);

    /** True when the device has a permanent menu key. */
    boolean isAvailableIn(Context context);

    /** True on automation builds. */
    boolean isReleaseChannel();

    /** True on continuous-integration builds. */
    boolean isEnabledNow();

    /** True when the device has a camera. */
    boolean isEnabledOnDevice(Context context);

    boolean isTrialActive();

    /** True when every account has the feature. */
    boolean isFeatureForced(Feature feature);

    /** True on development builds. */
    boolean isLoggingEnabled();

    boolean hasAccountFeature(AbstractAccount account);

    boolean isEnabledForUser(Context context);

    boolean isMultiAccountOn();

    void setUpgradeTime(long seconds);

    // The other names that the callers use for the checks above.

    default boolean isEnabled(Feature feature, @Nullable AbstractAccount account) {
        return isEnabledForAccount(feature, account);
    }

    default boolean isEnabled(Feature feature) {
        return isEnabledForAccount(feature, null);
    }

    default boolean isEnabled() {
        return isDebugBuild();
    }

    default boolean isFeatureEnabled() {
        return isDebugBuild();
    }

    default boolean isAvailable(Feature feature, @Nullable AbstractAccount account) {
        return isEnabledForAccount(feature, account);
    }

    default boolean isDebug() {
        return isDebugBuild();
    }

    default boolean isDebugEnabled() {
        return isDebugBuild();
    }

    default boolean isCiOrDevBuild() {
        return isDebugBuild();
    }

    default boolean shouldThrowRuntimeExceptions() {
        return isDebugBuild();
    }

    default boolean isDebugLoggingEnabled() {
        return isLoggingEnabled();
    }

    default boolean isVerboseLoggingEnabled() {
        return isLoggingEnabled();
    }

    default boolean isDebugLogEnabled() {
        return isLoggingEnabled();
    }

    default boolean isDevelopmentBuild() {
        return isLoggingEnabled();
    }

    default boolean isDeveloperBuild() {
        return isLoggingEnabled();
    }

    default boolean isStethoEnabled() {
        return isLoggingEnabled();
    }

    default boolean isCallerLoggingEnabled() {
        return isLoggingEnabled();
    }

    default boolean isFindLoggingAllowed() {
        return isLoggingEnabled();
    }

    default boolean isContentLoggingAllowed() {
        return isLoggingEnabled();
    }

    default boolean isDebugParamsEnabled() {
        return isLoggingEnabled();
    }

    default boolean isPublicBuild() {
        return isBetaBuild();
    }

    default boolean isTestingEnabled() {
        return isInternalBuild();
    }

    default boolean isTestOptionsEnabled() {
        return isInternalBuild();
    }

    default boolean isLocalhostInterceptorAllowed() {
        return isInternalBuild();
    }

    default boolean isTestHtmlAllowed() {
        return isInternalBuild();
    }

    default boolean isCeCommandEnabled() {
        return isInternalBuild();
    }

    default boolean isWebViewCrashEnabled() {
        return isInternalBuild();
    }

    default boolean restrictsFirstLaunchTutorial() {
        return isReleaseChannel();
    }

    default boolean isReducedMotion() {
        return isReleaseChannel();
    }

    default boolean isStorageChoiceDisabled() {
        return isReleaseChannel();
    }

    default boolean isStorageMigrationDisabled() {
        return isReleaseChannel();
    }

    default boolean isSyncFailureDialogDisabled() {
        return isReleaseChannel();
    }

    default boolean isAlternateBuild() {
        return isAvailable();
    }

    default boolean isStagingEnabled(AbstractAccount account) {
        return isAccountFeatureOn(account);
    }

    default boolean isRestricted(AbstractAccount account) {
        // The account and its session info must be non-null. Unlike the other account checks, this
        // reads session info directly instead of going through an abstract method.
        return account.getSessionInfo().isRestricted();
    }

    default boolean hasSystemFeature(Context context, String name) {
        return isEnabledForTag(context, name);
    }

    default boolean isOptionMenuControlSupported(Context context) {
        return isAvailableIn(context);
    }

    default boolean isMultishotSupported(Context context) {
        // Both checks must pass. The device check is skipped when the settings check is false.
        return isEnabledInApp(context) && isEnabledOnDevice(context);
    }

    default boolean isAppIndexEnabled() {
        return isEnabledForAccount(Feature.APP_INDEXING, null);
    }

    /**
     * A null config counts as eligible, so any non-null result means not eligible;
     * isCollectEnabled below applies the same test. getCollectEligibility is not consulted.
     */
    default boolean isCollectUserEligible() {
        return getCollectConfig() == null;
    }

    default boolean isCollectEnabled() {
        return getCollectConfig() == null;
    }

    default boolean isPremium() {
        // Reads the account manager's current account on every call, so isPremium, hasPremium,
        // isBusiness, isBusinessEdition and isPersonal all need that account's session info to be
        // non-null.
        return AppLocator.accountManager().getAccount().getSessionInfo().isPayingUser();
    }

    default boolean hasPremium() {
        return isPremium();
    }

    default boolean isBusiness() {
        return AppLocator.accountManager().getAccount().getSessionInfo().isBusinessUser();
    }

    default boolean isBusinessEdition() {
        return isBusiness();
    }

    default boolean isPersonal() {
        // This is the negation of isBusiness, so any account that is not a business user counts as
        // personal, paying or not.
        return !isBusiness();
    }

    /** Reads the build's release properties once, before the first check. */
    default void init() {
        // The returned value is discarded, so only the work the implementation does inside
        // isInternalBuild has any effect.
        isInternalBuild();
    }

    /**
     * Constants passed to isEnabledForAccount and the other Feature-taking checks; AppUpgrader
     * passes WORKSPACES for each account, and isAppIndexEnabled passes APP_INDEXING. No value or
     * default is attached to a constant here.
     */
    enum Feature {
        VIDEO_CAPTURE,
        CAMERA,
        SKITCH,
        MULTISHOT_CAMERA,
        PAGE_CAMERA,
        TYPE_AHEAD_SEARCH,
        POST_IT,
        WEB_CLIPPER,
        NEW_DRAWER,
        BUSINESS_CARD_CAMERA,
        OFFLINE_NOTEBOOK,
        CONTEXT,
        DOCUMENT_PDF_SEARCH,
        PDF_ANNOTATION,
        PRICING_DEBUG_LOGGING,
        RENAME_THREADS,
        AUTO_CAPTURE,
        LOCATION,
        RICH_LINKS,
        COLLECT,
        IN_NOTE_SEARCH,
        SMART_LOCK_SAVE,
        APP_INDEXING,
        OPENID_GOOGLE,
        CAMERA_PDF_CREATION,
        PUBLIC_LINKS,
        FINGERPRINT,
        WORKSPACES,
        RTE_SYNC_V2,
        PLUS_TIER
    }
}
