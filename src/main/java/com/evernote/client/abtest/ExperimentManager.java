/*
 * Runs the app's A/B experiment values through a Google Tag Manager container and an
 * ExperimentStore. onApplicationStart must come first: it fills the store on a loader thread, from
 * saved values or the bundled default container, and releases loadLatch, which getValue and
 * fetchFromServer wait on. fetchFromServer is reached from onBootstrap, backgroundUpdate,
 * switchContainer and updateFromDataLayer; it loads or refreshes the network container and copies
 * compatible results into the store. pushDataLayerValues feeds account, device and per-experiment
 * bucket values into the tag manager's data layer, and onLogin and onLogout re-read the container
 * after that push. Container loads, refreshes and data layer pushes share the instance lock.
 */
package com.evernote.client.abtest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.account.ServiceLevel;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.location.LocationHelper;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AccessibilityHelper;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.ErrorReporter;
import com.evernote.util.AppLocator;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.TabletDetector;
import com.evernote.util.TimeUtils;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.obnevio.voicenote.R;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Single instance from getInstance; the constructor is private, so other code reaches it through
 * getInstance or getSplitTest.
 */
public class ExperimentManager {

    protected static final TaggedLogger log = TaggedLogger.forClass(ExperimentManager.class);

    /**
     * Starts at count one and is counted down by whichever comes first in onApplicationStart: the
     * loader thread finishing, the 3000 ms timer, the blocked-data path or an error. Later
     * countDown calls do nothing, and once the count is zero every await returns at once.
     */
    protected CountDownLatch loadLatch;
    /**
     * One worker thread runs both container refreshes and EventTracker2 flushes, so a refresh can
     * queue behind pending flushes and the two never run in parallel.
     */
    private ExecutorService executor;

    private Context context;

    /**
     * Assigned only inside synchronized(this) and volatile so unsynchronized readers see the
     * latest holder. It stays null until a default or network container is accepted, and
     * switchContainer sets it back to null.
     */
    private volatile ContainerHolder containerHolder;
    protected volatile ExperimentStore valueStore;
    /**
     * Set true by onApplicationStart and not set back to false by this class, so from then on
     * getValue with fallbackValueEnabled awaits loadLatch, which returns at once once the latch is
     * at zero.
     */
    private volatile boolean loading;

    /**
     * Last value returned per key, used only so the debug log shows a value when it differs from
     * the previous read.
     */
    private Map<String, String> valueCache = new HashMap<>();

    private static ExperimentManager instance;

    /**
     * Holds exactly one of zero, DISABLE_TEST or OVERRIDE_TEST; the setters replace the value
     * rather than combine flags.
     */
    private int overrideState = 0x00000000;
    private static final int DISABLE_TEST = 0x00000001;
    private static final int OVERRIDE_TEST = 0x00000002;

    private ExperimentManager(Context ctx) {
        context = ctx;
        valueStore = ExperimentStore.getInstance();
        loadLatch = new CountDownLatch(1);
        executor = Executors.newSingleThreadExecutor();
        loading = false;
    }

    public void disableTesting() {
        overrideState = DISABLE_TEST;
    }

    public void enableTestOverride() {
        overrideState = OVERRIDE_TEST;
    }

    public void clearValues() {
        if (valueStore != null) {
            valueStore.clear();
        }
    }

    /**
     * A container qualifies when its min-app-version is at most 1667: 1600 passes and 1700 fails.
     * A null container gives false, and any exception while reading the value is reported and also
     * gives false.
     */
    private boolean isContainerCompatible(Container container) {
        if (container == null) {
            return false;
        }
        try {
            int minCompatibleVersion = (int) container.getLong("min-app-version");
            boolean isCompatible = (1667 >= minCompatibleVersion);
            log.debug("container version is " + minCompatibleVersion, null);
            log.debug("container is for this app version? " + isCompatible, null);
            return isCompatible;
        } catch (Exception e) {
            ErrorReporter.reportException(e);
        }
        return false;
    }

    /**
     * Reads with the start-up wait and with emitKey set. Null or empty values give false;
     * otherwise Boolean.parseBoolean applies, so only "true" in any letter case gives true, while
     * "yes" or "1" give false.
     */
    public boolean getBooleanValue(Experiment testId) {
        String value = getValue(testId, true, true);
        boolean result;
        if (TextUtils.isEmpty(value)) {
            log.warn("getBooleanValue - for test id, " + testId.name() + " getValue returned empty string; returning false", null);
            result = false;
        } else {
            result = Boolean.parseBoolean(value);
        }
        return result;
    }

    /**
     * Returns the experiment's value from valueStore, or null when testing is disabled, the wait
     * is interrupted, nothing is stored or the lookup throws. With the override on, every call
     * returns a fresh UUID. With fallbackValueEnabled after onApplicationStart, the caller blocks
     * until loadLatch is released, at most about 3 s after start. emitKey is passed to the store
     * and also queues an EventTracker2 flush on the executor.
     */
    public String getValue(Experiment testId, boolean fallbackValueEnabled, boolean emitKey) {
        if (overrideState == DISABLE_TEST) {
            return null;
        }
        if (overrideState == OVERRIDE_TEST) {
            return Evernote.newUuid();
        }
        if (fallbackValueEnabled) {
            if (loading) {
                // Wait until the start-up loading has released the latch
                try {
                    long start = System.currentTimeMillis();
                    loadLatch.await();
                } catch (Throwable e) {
                    return null;
                }
            }
        }

        try {
            ExperimentStore.ExperimentValue v = valueStore.getValue(testId.toString(), emitKey);
            if (emitKey) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        EventTracker2.flush();
                    }
                });
            }
            if (v != null) {
                if (!v.value.equals(valueCache.get(v.key))) {
                    log.debug("\tgot value [" + v.source + ", " + v.version + ", " + v.timestamp + ", " + v.value + "]", null);
                }
                valueCache.put(v.key, v.value);
                return v.value;
            }
        } catch (Throwable ex) {
            ErrorReporter.reportException(ex);
        }

        return null;
    }

    private String getContainerId() {
        if (AppPrefs.TestPrefs.useDifferentTagManager.value() != null) {
            return AppPrefs.TestPrefs.useDifferentTagManager.value();
        }
        return AppLocator.features().isPublicBuild() ? "GTM-PLACEHOLDER2" : "GTM-PLACEHOLDER1";
    }

    /**
     * Runs container.refresh() on the executor and waits up to timeout for it to finish, returning
     * whether it finished in time. On timeout the task stays queued or running and may still
     * finish after the caller has moved on. The latch is counted down in finally, so a refresh
     * that throws still counts as finished.
     */
    private boolean refreshContainer(final ContainerHolder container, long timeout, TimeUnit unit) {
        log.debug("refreshing container ...", null);
        final CountDownLatch refreshWaiter = new CountDownLatch(1);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                log.debug("... calling refresh ... ", null);
                try {
                    if (container != null) {
                        container.refresh();
                    }
                } catch (Throwable ex) {
                    ErrorReporter.reportException(ex);
                    log.error("error", ex);
                } finally {
                    try {
                        refreshWaiter.countDown();
                    } catch (Throwable ex) {
                    }
                }
            }
        });
        boolean success = false;
        try {
            // An interrupt leaves success false, so it is handled like a timeout.
            success = refreshWaiter.await(timeout, unit);
        } catch (InterruptedException ex) {
        }
        if (success) {
            if (container.getContainer() != null) {
                container.getContainer().getLastRefreshTime();
            } else {
                log.debug("... success? " + success + " container is null", null);
            }
        } else {
            log.debug("... failed, wait timed out (probably hit the TagManager deadlock", null);
        }
        return success;
    }

    /**
     * Loads or refreshes the network container and copies it into valueStore when compatible; it
     * is skipped entirely when isAccessDisabled is true. It first awaits loadLatch, so before
     * onApplicationStart has released that latch it blocks. The load and the refresh can each take
     * up to timeout, so one call can last about twice timeout. Failures are reported, never
     * thrown.
     */
    private void fetchFromServer(long timeout, TimeUnit unit) {
        if (isAccessDisabled()) {
            log.debug("won't fetchFromServer() since access is disabled", null);
            return;
        }
        log.debug("fetchFromServer()", null);

        boolean success = false;
        try {
            loadLatch.await();
            log.debug("fetchFromServer(): entering synchronized block", null);
            synchronized (this) {
                log.debug("fetchFromServer(): entered synchronized block", null);
                // An existing holder with a container is refreshed in place rather than replaced
                // by a new load.
                if (containerHolder != null && containerHolder.getContainer() != null) {
                    log.debug("\tcontainer holder available, refreshing ... ", null);
                    success = refreshContainer(containerHolder, timeout, unit);
                    if (success) {
                        log.debug("\t... success!", null);
                        Container container = containerHolder.getContainer();
                        // A refresh that succeeded but left no container is reported, and the
                        // store keeps its current values.
                        if (container == null) {
                            // Possible throttling by GTM
                            ErrorReporter.reportException(new Exception("possible GTM throttling?"));
                        } else {
                            if (isContainerCompatible(container)) {
                                valueStore.updateFromContainer(container);
                            }
                        }
                    } else {
                        log.debug("\t... failed", null);
                    }
                } else {
                    log.debug("\tcontainer holder not available, getting one from tag manager...", null);
                    TagManager gtmManager = TagManager.getInstance(context);
                    // No usable holder, e.g. after switchContainer nulled it: load the network
                    // container, preferring it over the bundled default resource, waiting up to
                    // timeout.
                    ContainerHolder holder = gtmManager.loadContainerPreferNonDefault(getContainerId(), R.raw.gtm_default_container).await(timeout, unit);
                    Container container = holder.getContainer();
                    // Only a successful, compatible load replaces containerHolder; any other
                    // holder is released instead of being kept.
                    if (holder.getStatus().isSuccess() && isContainerCompatible(container)) {
                        containerHolder = holder;
                        success = refreshContainer(containerHolder, timeout, unit);
                        if (success) {
                            Container refreshed = containerHolder.getContainer();
                            if (isContainerCompatible(refreshed)) {
                                valueStore.updateFromContainer(refreshed);
                            }
                        }
                    } else {
                        holder.release();
                    }
                }
            }
        } catch (Throwable ex) {
            ErrorReporter.reportException(ex);
            log.error("error", ex);
        } finally {
            log.debug("fetchFromServer(): end synchronized block", null);
        }
    }

    /**
     * Sets loading first so getValue callers start waiting, then loads on a separate thread. After
     * an upgrade the saved values are discarded and the default container is loaded; otherwise
     * saved values are used, and the default container only when none are saved. The data layer is
     * pushed before either, so the container is evaluated against current account values.
     */
    public void onApplicationStart(final boolean upgrade) {
        try {
            loading = true;
            log.debug("onApplicationStart()", null);
            // With data usage blocked nothing is loaded; the latch is released at once so waiting
            // callers read whatever the store already holds.
            if (ErrorReporter.shouldBlockDataUsage()) {
                log.debug("onApplicationStart() -- usage blocked, latch down", null);
                loadLatch.countDown();
                return;
            }

            Thread loader = new Thread() {
                @Override
                public void run() {
                    try {
                        log.debug("onApplicationStart() -- loader thread", null);
                        pushDataLayerValues(AppLocator.defaultAccount());
                        if (upgrade) {
                            log.debug("\tis app upgrade, clearing saved values and loading from default container", null);
                            valueStore.clearSavedValues();
                            loadDefaultContainer();
                        } else {
                            log.debug("\tloading saved values from internal storage", null);
                            boolean isLoaded = valueStore.loadSavedValues();
                            if (!isLoaded) {
                                log.debug("\tno saved values, loading from default container", null);
                                loadDefaultContainer();
                            } else {
                                log.debug("\tloaded saved values from internal storage", null);
                            }
                        }
                    } catch (Throwable ex) {
                        ErrorReporter.reportException(ex);
                    } finally {
                        log.debug("onApplicationStart() -- loader thread, latch down", null);
                        // In finally, so a failed load still releases waiting readers.
                        loadLatch.countDown();
                    }
                }
            };
            loader.start();

            // Caps the wait: after 3000 ms the latch is released even if the loader is still
            // running, and readers then see the store as it stands.
            Timer unblockTimer = new Timer();
            unblockTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    log.debug("onApplicationStart() -- timer, latch down", null);
                    loadLatch.countDown();
                }
            }, 3000);
        } catch (Throwable ex) {
            ErrorReporter.reportException(ex);
            log.debug("onApplicationStart() -- error, latch down", null);
            loadLatch.countDown();
        }
    }

    /**
     * Periodic refresh. Unless heavyDuty, it skips when the last launch is over 15 days ago (a
     * missing launch time counts as now), when under 12 hours have passed since the last attempt
     * stored under key "0", or while the user is in a session. The attempt time is written even
     * when the in-session check skipped the fetch, so the next light run waits another 12 hours.
     * heavyDuty bypasses all three checks.
     */
    public void backgroundUpdate(boolean heavyDuty) {
        SharedPreferences prefs = context.getSharedPreferences("split_testing_debug_prefs", Context.MODE_PRIVATE);
        if (!heavyDuty) {
            long lastLaunch = Prefs.getAppPrefs(context).getLong("last_launch_time", System.currentTimeMillis());

            if (System.currentTimeMillis() - lastLaunch > 15 * DateUtils.DAY_IN_MILLIS) {
                log.debug("background update ignored -- user hasn't used the app for over 15 days", null);
                return;
            }

            // Every 12 hours
            long lastUpdate = prefs.getLong(Integer.toString(0), 0);
            if (System.currentTimeMillis() < lastUpdate + 12 * DateUtils.HOUR_IN_MILLIS) {
                log.debug("background update ignored -- hasn't been 12 hours yet.", null);
                return;
            }
        }

        if (!heavyDuty && EventTracker2.isInSession()) {
            log.debug("background update ignored -- user is in session", null);
        } else {
            log.debug("background update -- fetch new container values from server", null);
            fetchFromServer(30, TimeUnit.SECONDS);
        }
        prefs.edit().putLong(Integer.toString(0), System.currentTimeMillis()).commit();
    }

    /**
     * Uses a short 2 s timeout for each GTM wait.
     */
    public void onBootstrap() {
        log.debug("onBootstrap()", null);
        fetchFromServer(2, TimeUnit.SECONDS);
    }

    /**
     * Pushes logged-out values (global_user_id becomes "logged-out") and then re-reads the
     * container; the push must come first so the container is evaluated against it.
     */
    public void onLogout() {
        pushDataLayerValues(null);
        updateFromDataLayer();
    }

    /**
     * Same order as onLogout, with the default account's values.
     */
    public void onLogin() {
        pushDataLayerValues(AppLocator.defaultAccount());
        updateFromDataLayer();
    }

    /**
     * A new usage session of the signed-in user: the default account's values go to the tag
     * manager's data layer (the one given), and the experiments are read from it again.
     */
    public void update(DataLayer dataLayer) {
        onLogin();
    }

    /**
     * Re-reads the current container into valueStore under the lock, after a data layer push. With
     * no holder yet it does nothing. A holder whose container is null is reported and triggers a 2
     * s fetchFromServer, which takes the same lock again (Java locks are reentrant).
     */
    private void updateFromDataLayer() {
        try {
            log.debug("updateWithNewDataLayer(): entering synchronized block", null);
            synchronized (this) {
                log.debug("updateWithNewDataLayer(): entered synchronized block", null);
                if (containerHolder != null) {
                    Container container = containerHolder.getContainer();
                    if (container == null) {
                        // Possible throttling by GTM
                        ErrorReporter.reportException(new Exception("possible GTM throttling?"));
                        fetchFromServer(2, TimeUnit.SECONDS);
                    } else {
                        if (isContainerCompatible(container)) {
                            valueStore.updateFromContainer(container);
                        }
                    }
                }
            }
        } catch (Throwable ex) {
            log.error("error", ex);
            ErrorReporter.reportException(ex);
        } finally {
            log.debug("updateWithNewDataLayer(): exit synchronized block", null);
        }
    }

    /**
     * Installs the bundled default container only when no holder exists yet. When access is
     * disabled it loads only the default; otherwise it prefers a non-default one. await(0) does
     * not wait, and the holder is kept only if it is successful, compatible and still the default
     * container. Exceptions go to the caller; the loader thread reports them.
     */
    protected void loadDefaultContainer() throws Exception {
        try {
            log.debug("loadDefaultContainer(): entering synchronized block", null);
            synchronized (this) {
                log.debug("loadDefaultContainer(): entered synchronized block", null);
                if (containerHolder == null) {
                    TagManager gtmManager = TagManager.getInstance(context);
                    ContainerHolder holder = (isAccessDisabled() ?
                            gtmManager.loadContainerDefaultOnly(getContainerId(), R.raw.gtm_default_container) :
                            gtmManager.loadContainerPreferNonDefault(getContainerId(), R.raw.gtm_default_container)).await(0, TimeUnit.SECONDS);
                    Container container = holder.getContainer();
                    if (holder.getStatus().isSuccess() && isContainerCompatible(container) && container.isDefault()) {
                        containerHolder = holder;
                        valueStore.updateFromContainer(containerHolder.getContainer());
                    } else {
                        holder.release();
                        log.debug("\tfailed to load default container!", null);
                    }
                } else {
                    log.debug("\tcontainer holder is already instantiated, not loading default container", null);
                }
            }
        } finally {
            log.debug("loadDefaultContainer(): done. exit synchronized block", null);
        }
    }

    /**
     * Non-public builds only: drops the current holder, stores the chosen container id in the test
     * preference that getContainerId reads first, and blocks in fetchFromServer to load it. Zero
     * picks one id and any other value the other. Nulling containerHolder makes fetchFromServer
     * take its load branch.
     */
    public void switchContainer(int container) {
        if (AppLocator.features().isPublicBuild()) {
            log.debug("switchContainer(): this is a public build, lets not switch containers", null);
        } else {
            String id = null;
            synchronized (this) {
                if (containerHolder != null) {
                    containerHolder.release();
                }
                containerHolder = null;
                if (container == 0) {
                    id = "GTM-PLACEHOLDER2";
                } else {
                    id = "GTM-PLACEHOLDER1";
                }
            }
            AppPrefs.TestPrefs.useDifferentTagManager.set(id);
            fetchFromServer(30, TimeUnit.SECONDS); // Blocking
        }
    }

    /**
     * Pushes targeting keys to the tag manager's data layer under the instance lock, so they don't
     * interleave with container reads. A null account yields global_user_id "logged-out" and no
     * account keys; an account without info yields "0". A numeric override preference other than
     * -1 replaces the account id; an unparsable one is logged and ignored. Any exception is
     * reported and stops the remaining pushes.
     */
    protected void pushDataLayerValues(@Nullable AbstractAccount account) {
        try {
            String userId = "logged-out";
            if (account != null) {
                int userIdInt = 0;
                AppAccountInfo accountInfo = account.info();
                if (accountInfo != null) {
                    SharedPreferences prefs =
                            PreferenceManager.getDefaultSharedPreferences(Evernote.getAppContext());
                    userIdInt = accountInfo.getAccountId();
                    if (AppPrefs.TestPrefs.onboardingOverrideUserId.value() != null) {
                        try {
                            int overriddenUserId = Integer.parseInt(AppPrefs.TestPrefs.onboardingOverrideUserId.value());
                            if (overriddenUserId != -1) {
                                userIdInt = overriddenUserId;
                                log.info("ABTesting user id has been overridden", null);
                            }
                        } catch (Throwable ex) {
                            log.error("Couldn't parse override userid for ABTesting", ex);
                        }
                    }
                }
                userId = String.valueOf(userIdInt);
            }
            String modus = null;
            if (!TextUtils.isEmpty(userId)) {
                modus = userId.substring(userId.length() - 1, userId.length());
            }
            log.debug("pushDataLayerValues - entering synchronized block", null);
            synchronized (this) {
                log.debug("pushDataLayerValues - entered synchronized block", null);
                DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
                if (account != null) {
                    dataLayer.push("evernote_service", account.info().isPartnerService() ? "partner-service" : "main-service");
                    AppAccountInfo accountInfo = account.info();
                    // Business takes priority over the service level; a null or unlisted level
                    // stays "basic".
                    String serviceLevelStr = "basic";
                    if (accountInfo.isBusinessUser()) {
                        serviceLevelStr = "business";
                    } else {
                        ServiceLevel serviceLevel = accountInfo.getServiceLevel();
                        if (serviceLevel != null) {
                            if (serviceLevel.equals(ServiceLevel.PLUS)) {
                                serviceLevelStr = "plus";
                            } else if (serviceLevel.equals(ServiceLevel.PREMIUM)) {
                                serviceLevelStr = "premium";
                            } else if (serviceLevel.equals(ServiceLevel.PRO)) {
                                serviceLevelStr = "pro";
                            }
                        }
                    }

                    dataLayer.push("tier", serviceLevelStr);
                    // Whole days since account creation, by integer division: 36 hours gives 1.
                    dataLayer.push("user_age", (System.currentTimeMillis() - account.info().getCreatedTime()) / TimeUtils.daysToMillis(1));
                }

                // Keys exposed to GTM for targeting purposes
                Context appContext = Evernote.getAppContext();
                dataLayer.push("global_user_id", userId);
                dataLayer.push("tablet", TabletDetector.isTablet2());
                dataLayer.push("model", Build.MODEL);
                dataLayer.push("manufacturer", Build.MANUFACTURER);
                dataLayer.push("brand", Build.BRAND);
                dataLayer.push("product", Build.PRODUCT);
                dataLayer.push("device", Build.DEVICE);
                dataLayer.push("locale", Locale.getDefault().toString());
                dataLayer.push("keyboard", KeyboardUtils.getCurrentInputMethod());
                dataLayer.push("country", LocationHelper.getCountryCode(appContext));
                dataLayer.push("accessibility", AccessibilityHelper.getEnabledServiceCount(appContext));
                dataLayer.push("sdk_int", Build.VERSION.SDK_INT);

                ReleaseProperties releaseProperties = ReleaseProperties.getInstance(appContext);
                dataLayer.push("build_type", releaseProperties.getInfoValue(ReleaseProperties.InfoKey.BUILD_TYPE));
                dataLayer.push("referral", releaseProperties.getReferralCode());

                // Each V2 experiment gets a bucket from 0 to 99 from its stable hash; for example,
                // hash 258 gives bucket 58.
                for (Experiment testId : Experiment.values()) {
                    if (testId.isV2Test()) {
                        String testIdString = testId.toString();
                        boolean useVersionCode = testId.useVersionCodeInBucketCalculation();
                        dataLayer.push(testIdString,
                                (int) (getTestHash(this.context, testIdString, useVersionCode) % 100));
                    }
                }

                pushUsageStats(dataLayer);
            }
        } catch (Throwable ex) {
            ErrorReporter.reportException(ex);
        } finally {
            log.debug("pushDataLayerValues - exit synchronized block", null);
        }
    }

    /**
     * Bucketing hash per account and experiment, cached in split_testing_debug_prefs under
     * accountId_testId (plus _1667 when useVersionCode), with -1 meaning not yet stored; once
     * computed, the value for that key does not change. It hashes the account id followed by
     * testId (and "1667") with MD5 and builds a number from the last two digest bytes. A null
     * account info returns 0 without caching.
     */
    public static long getTestHash(Context ctx, String testId, boolean useVersionCode) {
        AppAccountInfo accountInfo = AppLocator.defaultAccount().info();
        if (accountInfo == null) {
            log.warn("getHashForTestId - accountInfo is null; returning 0", null);
            return 0;
        }
        SharedPreferences prefs =
                ctx.getSharedPreferences("split_testing_debug_prefs", Context.MODE_PRIVATE);
        String accountKey = Integer.toString(accountInfo.getAccountId()) + "_" + testId;
        if (useVersionCode) {
            accountKey = accountKey + "_1667";
        }
        long accountPrefValue = prefs.getLong(accountKey, -1);
        if (accountPrefValue != -1) {
            return prefs.getLong(accountKey, -1);
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            if (useVersionCode) {
                digest.update((accountInfo.getAccountId() + testId + "1667").getBytes());
            } else {
                digest.update((accountInfo.getAccountId() + testId).getBytes());
            }
            byte[] digestBytes = digest.digest();
            // Bytes are signed, so the sum ranges from -32896 to 32639; e.g. last bytes 0x01 and
            // 0x02 give 256 + 2 = 258. Math.abs makes it non-negative, so the bucket from % 100
            // falls in 0..99.
            long digestValue = (digestBytes[digestBytes.length - 2] << 8) + digestBytes[digestBytes.length - 1];
            long finalValue = Math.abs(digestValue);
            prefs.edit().putLong(accountKey, finalValue).apply();
            return finalValue;
        } catch (Exception e) {
            log.error("getHashForTestId - exception thrown: ", e);
        }
        log.warn("getHashForTestId - reached end of method. This should not happen! Returning 0.", null);
        return 0;
    }

    /**
     * Returns whatever AppLocator.splitTest() provides; getInstance builds its own instance
     * lazily.
     */
    public static synchronized ExperimentManager getSplitTest() {
        return AppLocator.splitTest();
    }

    /**
     * Lazily creates the instance with the application context; synchronized so only one is built.
     */
    public static synchronized ExperimentManager getInstance() {
        if (instance == null) {
            instance = new ExperimentManager(Evernote.getAppContext());
        }
        return instance;
    }

    /**
     * When true, fetchFromServer is skipped and loadDefaultContainer loads only the bundled
     * default.
     */
    private static boolean isAccessDisabled() {
        return ChinaNetworkUtil.hasAnyDesktopUpsell() || ChinaNetworkUtil.isChinaRom();
    }

    /**
     * Adds usage figures from the default account's avatar store, passing 30 to the active-day and
     * session counts.
     */
    public void pushUsageStats(DataLayer dataLayer) {
        dataLayer.push("num_days_active", AppLocator.defaultAccount().getAvatarStore().numDaysActive(30));
        dataLayer.push("active_time_of_day", AppLocator.defaultAccount().getAvatarStore().activeTimeOfDay());
        dataLayer.push("num_sessions", AppLocator.defaultAccount().getAvatarStore().numSessions(30));
        dataLayer.push("most_active_day_of_week", AppLocator.defaultAccount().getAvatarStore().mostActiveDayOfWeek());
    }
}
