package com.evernote.client;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.api.sync.ClientSyncRateConfig;
import com.evernote.sharing2.SyncConfig;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AppLocator;
import com.evernote.util.Clock;
import com.evernote.util.HandlerScheduler;
import com.evernote.util.RandomSource;
import com.evernote.util.TaskResults;
import com.evernote.util.TimeUtils;
import app.text.TextHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Decides if enough time has elapsed to do a refresh sync.
 * Each account / sync type / "other" identifier gets its own backoff.
 */
public class SyncScheduler {

    static final TaggedLogger log;

    /**
     * The default time between Foreground Sync attempts, also the initial backoff delay.
     */
    public static final long defaultSyncInterval = TimeUtils.secondsToMillis(3);

    /**
     * The upper bound for the backoff delay
     */
    public static final long backgroundSyncInterval = 1800000;

    static {
        String simpleName = SyncScheduler.class.getSimpleName();
        log = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * Access is guarded by this object's monitor, since every method that touches the map is
     * synchronized.
     */
    private final Map<Integer, BackoffTracker> backoffByAccount = new HashMap<>();

    private final boolean loggingEnabled = AppLocator.features().isInternalBuild();

    private final Clock clock;

    private final RandomSource randomizer;

    private final TaskResults scheduler;

    private final Context appContext;

    private final long foregroundInterval;

    private final long backgroundInterval;

    private final double jitter;

    public SyncScheduler(TaskResults scheduler, Context context,
                         Clock clock, RandomSource randomizer) {
        this.appContext = context.getApplicationContext();
        this.scheduler = scheduler;
        this.clock = clock;
        this.randomizer = randomizer;

        this.foregroundInterval = defaultSyncInterval;
        this.backgroundInterval = backgroundSyncInterval;
        // The value is drawn once per scheduler and shared by every tracker it creates. For
        // example, with jitter 0.25 and a 70 s server interval, each identifier's first sync waits
        // 17.5 s.
        this.jitter = Math.random();
    }

    private synchronized BackoffTracker getBackoff(@NonNull AbstractAccount account) {
        // The map is keyed by user id. removeAccount must use the same id, or stale trackers will
        // stay in the map.
        if(backoffByAccount.containsKey(account.getUserId())){
            return backoffByAccount.get(account.getUserId());
        }

        BackoffTracker rslt = new BackoffTracker(clock, randomizer, foregroundInterval, backgroundInterval, jitter);
        backoffByAccount.put(account.getUserId(), rslt);
        return rslt;
    }

    public synchronized void removeAccount(@NonNull AppAccountInfo account) {
        backoffByAccount.remove(account.accountId);
    }

    /**
     * This checks the conditions for a sync against a tag, or "account", identifier.
     * @param account The account for this check
     * @param identifier "Personal", "Business" or a linked identifier
     * @return True if it's time to do a refresh-sync
     */
    public synchronized boolean isTimeToSync(@NonNull AbstractAccount account, String identifier) {
        if (!AppLocator.visibility().isVisible()) {
            if (loggingEnabled) {
                log.info("isTimeToSync - app not visible", null);
            }
            return false;
        }
        
        boolean rslt = getBackoff(account).isTimeToSync(identifier);

        if(loggingEnabled) {
            log.debug("isTimeToSync: " + identifier + " : " + rslt, null);
        }

        return rslt;
    }

    /**
     * Schedules the next Foreground Sync for the account
     * @param account the account
     */
    public synchronized void scheduleNextSync(@NonNull AbstractAccount account) {
        boolean dynamicSyncEnabled =
                com.evernote.client.abtest.ExperimentManager.getInstance().getBooleanValue(com.evernote.client.abtest.Experiment.DYNAMIC_FOREGROUND_SYNC_ENABLED);

        if(!dynamicSyncEnabled) {
            log.info("scheduleNextSync - disabled by tag manager", null);
            return;
        }

        if (!AppLocator.visibility().isVisible()) {
            log.info("scheduleNextSync - app not visible", null);
            return;
        }

        try {
            // This throws IllegalStateException until a delay has been recorded for the account,
            // and the catch below relies on that.
            long nextSync = getBackoff(account).calculateNextSyncTime();
            long time = clock.currentTimeMillis();

            time = nextSync - time;

            // A sync time already in the past is clamped to zero, so the task runs immediately
            // instead of being given a negative delay.
            if(time < 0) {
                time = 0;
            }

            log.debug("scheduleNextSync nextSync: " + time, null);
            ((HandlerScheduler) scheduler).schedule(new ForegroundSyncTask(this, 1, account), time, true);
        } catch (IllegalStateException ex){
            log.error("Failed to schedule next sync", ex);
        }
    }

    public synchronized void resetBackoff(@NonNull AbstractAccount account) {
        getBackoff(account).retryFailed();
    }

    public synchronized void onSyncFailed(@NonNull AbstractAccount account, String identifier) {
        getBackoff(account).setBackOffDelay(identifier);
    }

    /**
     * Sets the next normal sync time
     * @param account The account
     * @param identifier "Personal", "Business" or a linked identifier
     * @param config The config from the server
     */
    public synchronized void applySyncRateConfig(@NonNull AbstractAccount account,
                                                 String identifier, SyncConfig config) {

        ClientSyncRateConfig rates = config.getClientSyncRateConfig();

        long serverInterval;

        if(rates == null){
            // With no rate config from the server, the interval defaults to 70 s.
            serverInterval = 70000L;
        }else {
            serverInterval = rates.getSyncStateIntervalMillis();
        }

        long override;
        switch (identifier) {
            case "Personal":
                override = parseOverride(AppPrefs.TestPrefs.overrideSyncIntervalPersonal.getValue());
                break;
            case "Business":
                override = parseOverride(AppPrefs.TestPrefs.overrideSyncIntervalBusiness.getValue());
                break;
            default:
                override = parseOverride(AppPrefs.TestPrefs.overrideSyncIntervalLinked.getValue());
            }

        // A test override replaces the server value only when it is positive. Zero or a negative
        // value means the server value is used.
        if(override > 0) {
            serverInterval = override;
        }

        getBackoff(account).setNextSyncDelay(identifier, serverInterval);
    }

    /**
     * Requests a Foreground Sync and schedules another attempt if the sync was not started.
     * @param account the account to Sync
     */
    public synchronized void scheduleForegroundSync(final AbstractAccount account) {
        // A closed account gets no sync and no retry.
        if(!account.isOpen()) {
            return;
        }


        // Tell SyncService we should sync.
        if(!SyncService.requestSync(appContext, new SyncService.SyncOptions(account, false, SyncService.SyncType.FOREGROUND, false),
                "Foreground Sync based on server provided interval" + (this.getClass().getName()))){
            //schedule the next sync
            ((HandlerScheduler) scheduler).schedule(new ForegroundSyncTask(this, 1, account), foregroundInterval, true);
        }
    }


    /** A test override as entered in the test settings; none (0) when unset or not a number. */
    private static long parseOverride(String value) {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
