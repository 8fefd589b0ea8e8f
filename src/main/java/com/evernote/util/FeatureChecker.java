/*
 * Answers feature and build questions by combining device hardware checks, ReleaseProperties build
 * info, account session info, feature flags and test preferences. isEnabledInContext holds the
 * per-feature rules, picked by the Feature's ordinal. isEnabledForAccount calls it with the app
 * context, and isFeatureSupported and isFeatureForced run that check over the accounts, needing
 * any of them or all of them to pass. Camera, permanent menu key and microphone results are cached
 * in three-state ints after their first check. Most methods at the end forward to the checks above
 * under the names the Features interface uses.
 */
package com.evernote.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.evernote.AppComponent;
import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.android.arch.common.component.CommonComponentProvider;
import com.evernote.android.collect.availability.CollectEligibility;
import com.evernote.android.component.ComponentResolver;
import com.evernote.android.ui.pinlock.biometrics.BiometricAuthenticator;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapManager;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.publicinterface.broadcast.QMemoPlusIntentSender;
import com.evernote.publicinterface.broadcast.SamsungNoteContentClass;
import com.evernote.ui.helper.BootstrapProfileManager;

import app.text.TextHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FeatureChecker implements Features {

    /**
     * Logger tagged with the Features interface's simple name.
     */
    protected static final TaggedLogger log = TextHelpers.createWithMarker(Features.class.getSimpleName(), "tag", Features.class.getSimpleName(), null);

    private int permanentMenuKeyState = 0; // 0 = unknown, 1 = available, 2 = not available
    private int cameraState = 0;  // 0 = unknown, 1 = available, 2 = not available
    /**
     * Static, unlike the other two caches, so the first check's result holds for every instance
     * for the rest of the process.
     */
    private static int microphoneState = 0; // 0 = unknown, 1 = available, 2 = not available

    /**
     * isEnabledInContext dereferences this for the biometrics case, so it must be set before that
     * check runs.
     */
    @VisibleForTesting
    public BiometricAuthenticator biometrics;

    public FeatureChecker(Context context, CommonComponentProvider dependencies) {
    }

    /**
     * True if the device reports a back, front or any camera. It is false on automation builds
     * running on an emulator. The result is not stored here; isEnabledOnDevice caches it in
     * cameraState.
     */
    private boolean hasCameraCached(Context context) {
        if (isReleaseChannel() && ErrorReporter.isEmulator()) {
            // camera is disabled for automation runs on emulators
            return false;
        }

        PackageManager pm = context.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
                pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return true;
        }
        return false;
    }

    /**
     * Checks only FEATURE_CAMERA, the back-facing camera, so a device with only a front camera
     * fails here but passes hasCameraCached.
     */
    private boolean hasCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * True only when the manufacturer is exactly "Amazon" and the model is "KFTT", the list's one
     * entry. The list is rebuilt on each call.
     */
    private boolean isKindleFire() {
        List<String> kindleModels = new ArrayList<String>() {{
            add("KFTT");
        }};

        boolean isAmazon = Build.MANUFACTURER.equals("Amazon");
        boolean isKindle = kindleModels.contains(Build.MODEL);

        return isAmazon && isKindle;
    }

    /**
     * A null account is replaced by the account manager's current account. Cases that call account
     * methods then need that account to be non-null. Ordinals without a case, such as 15, 19 and
     * any of 30 or more, fall through to false.
     */
    @Override
    public boolean isEnabledInContext(Context context, Feature feature, @Nullable AbstractAccount account) {
        if (null == account) {
            account = AppLocator.accountManager().getAccount();
        }

        // cases are the ordinals of Feature
        switch (feature.ordinal()) {
            case 0: {
                AppAccountInfo info = account.getSessionInfo();
                boolean deviceEnabled = isEnabledOnDevice(context);
                // The camera must be present. The user part passes on development builds or for an
                // unrestricted session with an activated promo. The non-short-circuit & means
                // PromoUtil.hasActivatedPromo runs even for a restricted session.
                boolean userEnabled = isLoggingEnabled() || (info != null && (!info.isRestricted() & PromoUtil.hasActivatedPromo(context)));
                return deviceEnabled & userEnabled;
            }
            case 1:
                return hasCameraCached(context);
            case 2:
                return true;
            case 3:
                // Uses the app context instead of the passed one, though cameraState keeps
                // whichever result the first call cached.
                return isEnabledOnDevice(Evernote.getAppContext());
            case 4:
                return hasCameraFeature(context) && !isKindleFire();
            case 5:
                return true;
            case 6:
                return hasCameraFeature(context) && !isKindleFire();
            case 7:
            case 8:
            case 14:
            case 16:
                return true;
            case 9:
                return hasCameraFeature(context) && !isKindleFire();
            case 10:
                return account.getSessionInfo().isExportAllowed();
            case 11:
            case 12:
            case 13:
                return account.getSessionInfo().isEditorV2Enabled();
            case 17: {
                LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // True when at least one of the GPS and network providers exists and is enabled.
                // Example: with GPS missing and network enabled, the first group is true and the
                // second false, so the && is false and the negation gives true.
                return !((lm.getProvider(LocationManager.GPS_PROVIDER) == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) && (lm.getProvider(LocationManager.NETWORK_PROVIDER) == null || !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));
            }
            case 18: {
                // Reading the common editor setting happens even though this case always returns
                // false; only the log line uses the result.
                boolean useCommonEditorPrefValue = AppPrefs.TestPrefs.useCommonEditor.value();
                boolean isChinaProfile = account.getSessionInfo().isChina();
                if (!isInternalBuild()) {
                    TextHelpers.appendAndLog(new StringBuilder().append("isFeatureAvailable - RICH_LINKS - useCommonEditorPrefValue = ").append(useCommonEditorPrefValue).append("; hasPlayServices = ").append(false).append("; isChina "), isChinaProfile, log, null);
                }
                return false;
            }
            case 20:
                return true;
            case 21:
                // True on development or CI builds, for accounts outside the China profile.
                return isDebugBuild() && !account.getSessionInfo().isChina();
            case 22:
                return FeatureFlags.Flag.APP_INDEXING.isEnabled() && !account.getSessionInfo().isChina();
            case 23: {
                // throw null raises a NullPointerException, so a missing session info ends the
                // call with that exception. Otherwise the case only logs and returns false.
                if (account.getSessionInfo() == null) {
                    throw null;
                }
                boolean isChina = BootstrapProfileManager.getInstance().isChinaProfile();
                TextHelpers.appendAndLog(new StringBuilder().append("isOpenIdAvailable = ").append(false).append(", isChinaProfile = ").append(isChina).append(", hasPlayServices = "), false, log, null);
                return false;
            }
            case 24:
                // True unless ReleaseProperties reports a public build.
                return !isBetaBuild();

            case 25:
                return !account.getSessionInfo().isChina();

            case 26:
                // The app component sets biometrics when it creates the checker.
                return biometrics.supported();
            case 27:
                // Only local-only accounts can pass. The forceEnableWorkspaces test pref overrides
                // the account setting, and any exception while reading either yields false.
                if (account.isLocalOnly()) {
                    try {
                        return AppPrefs.TestPrefs.forceEnableWorkspaces.value() || account.getAccountSettings().canAccessWorkspace.getValue();
                    } catch (Exception ex) {
                        log.error("isFeatureAvailable: encountered exception:" + ex, null);
                        return false;
                    }
                }
                return false;
            case 28:
                return FeatureFlags.Flag.RTE_SYNC_V2.isEnabled();
            case 29:
                boolean rollout = FeatureFlags.Flag.PLUS_TIER.isEnabled();
                // True for Plus-tier accounts, or for any account whenever the PLUS_TIER rollout
                // flag is on.
                return account.getSessionInfo().isPlusTier() || rollout;
        }

        return false;
    }

    @Override
    public boolean isDebugBuild() {
        // True on development or CI builds.
        return isLoggingEnabled() || isEnabledNow();
    }

    @Nullable
    @Override
    public CollectEligibility getCollectConfig() {
        return AppLocator.collectAvailableHelper().getEligibility();
    }

    /**
     * Blocks the current thread on development and CI builds.
     *
     * @param isEnable true should sleep for
     * @param seconds duration to sleep
     */
    @Override
    public void setExpiryOverride(boolean isEnable, long seconds) {
        // An InterruptedException from the sleep is caught by the outer catch, so the method
        // returns early. Builds that are neither development nor CI never sleep.
        try {
            if (isLoggingEnabled() || isEnabledNow()) {
                if (isEnable) {
                    String myStack = ErrorReporter.getStackTraceString(6);
                    log.warn("sleepForTesting - called from: " + myStack, null);
                    // Thread.sleep takes milliseconds, so the seconds are converted first.
                    Thread.sleep(seconds * 1000L);
                }
            }
        } catch (Exception e) {
            // no-op
        }
    }

    /**
     * Tests if the app runs on a Chromium / ARC device.
     *
     * @return true if device is a Chromium / ARC device
     */
    @Override
    public boolean isEnabledGlobally() {
        String manufacturer = Build.MANUFACTURER;
        // Either check suffices: the manufacturer equals "chromium" ignoring case, or the ARC
        // device-management system feature is present.
        return (manufacturer != null && "chromium".equalsIgnoreCase(manufacturer)) ||
                Evernote.getAppContext().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Tests if current account support the feature.
     *
     * @param account current account on focus
     * @return true if current account can use feature flag
     */
    @Override
    public boolean isAccountFeatureOn(AbstractAccount account) {
        boolean accountFeatureOn = false;
        String url = null;

        // Any exception while reading the URL, such as one from a null account or session info,
        // leaves url null and sends the check to the bootstrap override.
        try {
            url = account.getSessionInfo().getServiceUrl();
        } catch (Exception re) {
            /* no-op */
        }

        // Tried in order. With no service URL, the bootstrap override's international URL decides.
        // A service URL containing "stage" or "app.preprod" passes. For any other URL, the
        // useDifferentService test pref must parse to 7.
        if (null == url) {
            BootstrapManager.BootstrapOverrides override = BootstrapManager.loadBootstrapOverrides();
            if (null != override && null != override.getInternationalUrl() &&
                    (override.getInternationalUrl().contains("stage") ||
                            override.getInternationalUrl().contains("app.preprod"))) {
                accountFeatureOn = true;
            }
        } else if (null != url && (url.contains("stage")
                || url.contains("app.preprod"))) {
            accountFeatureOn = true;
        } else {
            String deviceId = AppPrefs.TestPrefs.useDifferentService.value();
            // A non-numeric pref value makes Integer.parseInt throw NumberFormatException out of
            // this method.
            if (null != deviceId && Integer.parseInt(deviceId) == 7) {
                accountFeatureOn = true;
            }
        }

        return accountFeatureOn;
    }

    /**
     * Tests if device has a feature installed
     *
     * @return true if device has feature
     */
    @Override
    public boolean isDevBuild() {
        // True when SamsungNoteContentClass returns an instance.
        return SamsungNoteContentClass.getInstance() != null;
    }

    /**
     * Tests if feature is enabled in the app
     *
     * @return true if feature is set to enabled
     */
    @Override
    public boolean isEnabledInApp(Context context) {
        // Reads "ENABLE_MULTISHOT_CAMERA" from the app prefs, defaulting to true when unset.
        return Prefs.getAppPrefs(context).getBoolean("ENABLE_MULTISHOT_CAMERA", true);
    }

    @Override
    public boolean isBetaBuild() {
        // True for public release builds as ReleaseProperties reports them.
        return ReleaseProperties.getInstance(Evernote.getAppContext()).isPublic();
    }

    @Override
    public boolean isAvailable() {
        return ReleaseProperties.getInstance(Evernote.getAppContext()).isPrerelease();
    }

    @Override
    public boolean isFeatureSupported(Feature feature) {
        // True as soon as one account passes; with no accounts the result is false.
        boolean enabled = false;
        Iterator<AbstractAccount> iter = TextHelpers.accountIterator();
        while (iter.hasNext()) {
            if (isEnabledForAccount(feature, iter.next())) {
                enabled = true;
                break;
            }
        }
        return enabled;
    }

    @Override
    public boolean isEnabledForAccount(Feature feature, @Nullable AbstractAccount account) {
        // Always passes the app context, so context-based cases check the application context, not
        // a caller's.
        return isEnabledInContext(Evernote.getAppContext(), feature, account);
    }

    @Override
    public boolean isEnabledForContext(Context context) {
        // Queries the microphone once and caches 1 or 2 in the static field. Later calls, from any
        // instance, return the cached answer.
        switch (microphoneState) {
            case 0: // unknown
                microphoneState = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE) ? 1 : 2;
                return microphoneState == 1;
            case 1: // available
                return true;
            case 2: // not available
            default:
                return false;
        }
    }

    @Override
    public boolean isEnabledForTag(Context context, String tag) {
        return context.getPackageManager().hasSystemFeature(tag);
    }

    @Override
    public boolean isAvailableIn(Context context) {
        // Tablets are cached as having no permanent menu key. Otherwise
        // ViewConfiguration.hasPermanentMenuKey is found by reflection. If it is missing, throws,
        // or returns something other than a Boolean, the key is cached as available. Example: a
        // phone whose call returns false caches 2 and returns false.
        switch (permanentMenuKeyState) {
            case 0: // unknown
                if (TabletDetector.isTablet2()) {
                    permanentMenuKeyState = 2;
                    return false;
                } else {
                    Method hasPermanentMenuKey = null;
                    try {
                        hasPermanentMenuKey = ViewConfiguration.class.getMethod("hasPermanentMenuKey");
                    } catch (NoSuchMethodException e) {
                        // method not available, assume a permanent menu key
                    }
                    if (hasPermanentMenuKey != null) {
                        ViewConfiguration configuration = ViewConfiguration.get(context);
                        try {
                            Object result = hasPermanentMenuKey.invoke(configuration);
                            if (result != null && result instanceof Boolean) {
                                permanentMenuKeyState = ((Boolean) result).booleanValue() ? 1 : 2;
                                return ((Boolean) result).booleanValue();
                            }
                        } catch (Exception e) {
                            // fall through and assume a permanent menu key
                        }
                    }
                }
                permanentMenuKeyState = 1;
                return true;
            case 1: // available
                return true;
            default:
            case 2: // not available
                return false;
        }
    }

    @Override
    public boolean isReleaseChannel() {
        // True only when the build type info value is "automation".
        return "automation".equals(ReleaseProperties.getInstance(Evernote.getAppContext()).getInfoValue(ReleaseProperties.InfoKey.BUILD_TYPE));
    }

    @Override
    public boolean isEnabledNow() {
        return ReleaseProperties.getInstance(Evernote.getAppContext()).isContinuousIntegration();
    }

    @Override
    public boolean isEnabledOnDevice(Context context) {
        // Caches the result from the first context passed; later calls ignore their context.
        if (0 == cameraState) {
            // cache the camera check result
            cameraState = hasCameraCached(context) ? 1 : 2;
        }
        return 1 == cameraState;
    }

    @Override
    public boolean isTrialActive() {
        return QMemoPlusIntentSender.getInstance() != null;
    }

    @Override
    public boolean isFeatureForced(Feature feature) {
        // True only if every account passes. One failure stops the loop with false, and no
        // accounts gives false because enabled starts false. Example: accounts that pass, pass,
        // then fail give false.
        boolean enabled = false;
        Iterator<AbstractAccount> iter = TextHelpers.accountIterator();
        while (iter.hasNext()) {
            if (isEnabledForAccount(feature, iter.next())) {
                enabled = true;
            } else {
                enabled = false;
                break;
            }
        }
        return enabled;
    }

    @Override
    public boolean isInternalBuild() {
        // True on development, automation or CI builds.
        return isLoggingEnabled() || isReleaseChannel() || isEnabledNow();
    }

    @Override
    public boolean isLoggingEnabled() {
        return ReleaseProperties.getInstance(Evernote.getAppContext()).isDevelopment();
    }

    @Override
    public boolean hasAccountFeature(AbstractAccount account) {
        return false;
    }

    @Override
    public boolean isEnabledForUser(Context context) {
        // Needs a back camera and a device that is not the Amazon KFTT.
        return hasCameraFeature(context) && !isKindleFire();
    }

    @Override
    public boolean isMultiAccountOn() {
        return false;
    }

    @Override
    public void setUpgradeTime(long seconds) {
        // The slow-HTTP test pref is the enable switch; the value passed on is in seconds.
        setExpiryOverride(AppPrefs.TestPrefs.testpHttpSlow.value(), seconds);
    }

    // The checks under the names that Features gives them.

    @Override
    public boolean isEnabled(Context context, Feature feature, @Nullable AbstractAccount account) {
        return isEnabledInContext(context, feature, account);
    }

    @Nullable
    @Override
    public CollectEligibility getCollectEligibility() {
        return getCollectConfig();
    }

    @Override
    public boolean isAllowedForAccount(AbstractAccount account) {
        return isAccountFeatureOn(account);
    }

    @Override
    public void setOverride(boolean enabled, long expiry) {
        setExpiryOverride(enabled, expiry);
    }

    @Override
    public boolean isVisibleForAccount(AbstractAccount account) {
        return hasAccountFeature(account);
    }

    @Override
    public boolean isReleaseBuild() {
        // Maps to the public-release check in isBetaBuild.
        return isBetaBuild();
    }

    @Override
    public boolean isSupportedOn(Context context) {
        return isEnabledForUser(context);
    }

    @Override
    public boolean isDogfoodBuild() {
        // Maps to the prerelease check in isAvailable.
        return isAvailable();
    }

    @Override
    public boolean isTestBuild() {
        return isEnabledNow();
    }

    @Override
    public boolean isFeatureEnabled(Feature feature) {
        // Any-account check: true if at least one account passes.
        return isFeatureSupported(feature);
    }

    @Override
    public boolean isAutomationBuild() {
        return isReleaseChannel();
    }

    @Override
    public boolean isAvailableOn(Context context) {
        return isAvailableIn(context);
    }

    @Override
    public boolean isEnabledForKey(Context context, String key) {
        return isEnabledForTag(context, key);
    }

    @Override
    public boolean isAllowedOn(Context context) {
        return isEnabledInApp(context);
    }

    @Override
    public boolean isAmazonBuild() {
        return isKindleFire();
    }

    @Override
    public boolean isPreloadBuild() {
        return PromoManager.fetchPreloadFlag(false);
    }

    @Override
    public boolean isActiveOn(Context context) {
        return isEnabledOnDevice(context);
    }

    @Override
    public boolean isEmulator() {
        return ErrorReporter.isEmulator();
    }

    @Override
    public boolean isFeatureAvailable(Feature feature) {
        // All-accounts check: a single failing account, or no accounts at all, gives false.
        return isFeatureForced(feature);
    }

    @Override
    public boolean isLowMemoryDevice() {
        return SystemUtils.isLowDeviceMemory();
    }

    @Override
    public boolean isVisibleOn(Context context) {
        return isEnabledForContext(context);
    }

    @Override
    public void setExpiry(long expiry) {
        // Ends in setExpiryOverride, so on development or CI builds with testpHttpSlow on, it
        // blocks the calling thread for the given seconds.
        setUpgradeTime(expiry);
    }
}
