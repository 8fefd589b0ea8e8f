/*
 * Starts the application process and gives the rest of the app static access to it. onCreate sets
 * the static context and instance, builds the dependency component and registers it with the
 * service locator, then runs the full start in initializeApp only when privacy consent already
 * exists; otherwise checkAppInitialized starts it later. initializeApp runs once per instance: it
 * does version bookkeeping in shared preferences, tracks SVG crash loops, loads config and turns
 * push on, then hands slow work to a staged background thread for billing, accounts, reminders and
 * background tasks. Static helpers report build flags, recent deep links, notification taps and
 * crashes, and recompute the session's cached counts, writing them back only when one changed.
 * Databases on the SD-card path are opened by the class itself under one shared lock, and the
 * foreground flag follows the enter and leave callbacks.
 */
package com.evernote;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteStatement;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDex;

import com.evernote.android.collect.CollectManager;
import com.evernote.android.collect.availability.AppAdapter;
import com.evernote.android.job.JobApi;
import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;
import com.evernote.android.multishotcamera.magic.state.AutoCaptureCapable;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.android.state.StateSaver;
import com.evernote.auth.BootstrapProfile;
import com.evernote.billing.BillingUtil;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenService;
import com.evernote.client.abtest.ExperimentManager;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.client.analytics.PermissionStateTracker;
import com.evernote.config.ConfigManager;
import com.evernote.breadcrumbs.BreadcrumbStore;
import com.evernote.eninkcontrol.cache.PenKitUtils;
import com.evernote.messages.EvernoteWebSocketService;
import com.evernote.messages.InAppMessage;
import com.evernote.messages.MessageManager;
import com.evernote.notifications.NotificationChannelSetup;
import com.evernote.billing.transaction.BillingTransactionManager;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.provider.ProviderUtils;
import com.evernote.provider.SdCardManager;
import com.evernote.provider.ThumbnailStores;
import com.evernote.publicinterface.broadcast.ContentClass;
import com.evernote.router.core.api.Navigator;
import com.evernote.shared.base.component.ComponentProvider;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.lifecycle.ActivityRxHelper;
import com.evernote.storage.StorageManager;
import com.evernote.ui.LGSmartBulletinWidget;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.ui.helper.LinkedNotebookList;
import com.evernote.ui.helper.NoteCountList;
import com.evernote.ui.helper.TagNoteCountList;
import com.evernote.ui.helper.NoteFilter;
import com.evernote.ui.helper.NoteListCursorAdapter;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.helper.PlacesCursorList;
import com.evernote.ui.helper.ShortcutList;
import com.evernote.ui.helper.SyncStatus;
import com.evernote.ui.helper.TagList;
import com.evernote.ui.helper.cache.SnippetThumbnailCache;
import com.evernote.ui.workspace.detail.DashboardLoader;
import com.evernote.util.AppLocator;
import com.evernote.util.AppNavigation;
import com.evernote.util.AppNavigator;
import com.evernote.util.AppUpgrader;
import com.evernote.util.AppUsageTracker;
import com.evernote.util.CollectNotificationIntentProvider;
import com.evernote.util.ErrorReporter;
import com.evernote.util.DefaultServiceLocator;
import com.evernote.util.FileUtils2;
import com.evernote.util.PromoManager;
import com.evernote.util.ChinaNetworkUtil;
import com.evernote.util.SvgImageLoader;
import com.evernote.util.TimeUtils;
import com.evernote.util.WidgetTracker;
import com.evernote.util.WidgetUtils;
import com.evernote.util.media.AutoBackupPrefs;
import com.evernote.widget.WidgetLruCache;
import com.huawei.hms.aaid.init.AutoInitHelper;
import com.tencent.android.tpush.XGPushConfig;
import com.obnevio.discoveryinxiang.pagemanager.UserProfileManager;
import com.obnevio.privacy.PrivacyUrlStreamHandlerFactory;
import com.obnevio.privacy.PrivacyUtil;
import com.obnevio.voicenote.R;

import app.channel.reader.util.ChannelReader;
import com.tspoon.traceur.Traceur;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Evernote
        extends Application
        implements Navigator.Provider, AppAdapter.AppAdapterProvider, ActivityLifecycleTracker.Host, ComponentProvider
{
    protected static final TaggedLogger logger = TaggedLogger.forClass(Evernote.class);
    private static Evernote instance;
    protected static Context appContext;
    /**
     * Set only by markReady and read by isReady, both under the class lock.
     */
    private static boolean ready;
    /**
     * Starts true, so the process counts as foreground until onEnterBackground runs;
     * onEnterForeground sets it back.
     */
    private static boolean foreground = true;

    /**
     * Set in initializeApp: true for public or prerelease builds; a false value turns on console
     * logging of tracked events.
     */
    private static boolean customBuild;
    /**
     * Read and written under the class lock through setSkipInit and isSkipInit; initializeApp
     * clears it when the full start runs.
     */
    private static boolean skipInit = false;
    /**
     * -2 means not yet loaded from preferences and -1 means no crash is stored; isCrashRecent
     * replaces -2 on its first call.
     */
    private static long lastCrashTime = -2L;

    /**
     * Serializes every openOrCreateDatabase call in the process, so directory creation and file
     * opening on the SD-card path never run two at a time.
     */
    private static final Object dbLock = new Object();
    /**
     * Filled by initializeApp from the channel reader, with No_Channel as the fallback; null
     * before that.
     */
    public static String channelName;
    /**
     * Set only when the leak-detection test preference is on during initializeApp; otherwise it
     * stays null.
     */
    private com.squareup.leakcanary.RefWatcher leakCanary;

    public static void setAppContext(Context context)
    {
        // Overwrites the same static context that onCreate sets; whichever call runs last wins.
        appContext = context;
    }

    public static synchronized void setSkipInit(boolean skip)
    {
        skipInit = skip;
    }

    public static void onNotificationTapped(AbstractAccount account)
    {
        logger.debug("Notifications tapped.", null);
        // Stamped before the dialog is shown, so isNotificationRecent already holds while the
        // message manager runs.
        notificationTapTime = System.currentTimeMillis();
        MessageManager.getInstance().showDialog(appContext, account, InAppMessage.Trigger.FROM_NOTIFICATIONS);
    }

    public static boolean isChinaLocale()
    {
        // A selected bootstrap profile decides alone, by exact name match; the device locale
        // counts only when no profile is selected.
        BootstrapProfile profile = BootstrapProfileManager.getInstance().getSelectedProfile();
        if (profile != null) {
            return "Evernote-China".equals(profile.getName());
        }
        return ChinaNetworkUtil.isChineseLocale(appContext.getResources().getConfiguration().locale);
    }

    public static void refreshCounts(AbstractAccount account, boolean inBackground)
    {
        // A null account is ignored, so callers can pass a current account that may be absent.
        if (account == null) {
            return;
        }
        // The background path starts a new thread and returns at once; the other path blocks the
        // caller through every count query.
        if (inBackground)
        {
            updateCountsInBackground(account, true, true, true, true, true, true);
            return;
        }
        updateCounts(account, true, true, true, true, true, true);
    }

    public static void updateCounts(AbstractAccount account, boolean updateNoteLists, boolean updateNotes, boolean updateBusinessNotes, boolean updateLinkedNotebooks, boolean updatePlaces, boolean updateShortcuts)
    {
        try
        {
            System.currentTimeMillis();
            if (account == null) {
                return;
            }
            // -1 marks a count that is unchanged and does not need to be stored
            int noteCount;
            int skitchCount;
            int snoteCount;
            int qmemoCount;
            // Each count is queried and compared with the value the session already holds; e.g.
            // 120 queried against a stored 120 becomes -1.
            if (updateNotes)
            {
                NoteListHelper noteHelper = new NoteListHelper(account);
                noteCount = noteHelper.countNotes(null);
                if (noteCount == account.getSessionInfo().getNoteCount()) {
                    noteCount = -1;
                }
                noteHelper.close();
                // One helper serves the three filtered counts; the same filter is reused and only
                // its content-class set changes between the queries.
                NoteListHelper filteredHelper = new NoteListHelper(account);
                NoteFilter filter = new NoteFilter(account);
                filter.setContentClassArray(ContentClass.SKITCH, ContentClass.SKITCH_PDF);
                skitchCount = filteredHelper.countNotes(filter);
                if (skitchCount == account.getSessionInfo().getCount("NUMBER_OF_SKITCHES")) {
                    skitchCount = -1;
                }
                filter.setContentClassArray(ContentClass.SAMSUNG_SNOTE);
                snoteCount = filteredHelper.countNotes(filter);
                if (snoteCount == account.getSessionInfo().getCount("NUMBER_OF_SNOTES")) {
                    snoteCount = -1;
                }
                filter.setContentClassArray(ContentClass.QMEMO);
                qmemoCount = filteredHelper.countNotes(filter);
                if (qmemoCount == account.getSessionInfo().getCount("NUMBER_OF_QMEMO_NOTES")) {
                    qmemoCount = -1;
                }
                filteredHelper.close();
            }
            else
            {
                qmemoCount = -1;
                skitchCount = -1;
                snoteCount = -1;
                noteCount = -1;
            }
            int businessNoteCount;
            // Business notes are counted only when the flag is set and the session marks the user
            // as business; otherwise -1 keeps the stored value.
            if (updateBusinessNotes && account.getSessionInfo().isBusinessUser())
            {
                // The business count runs through a TagList helper, used by its NoteListHelper
                // type, with the filter's query mode set below.
                NoteListHelper businessHelper = new TagList(account);
                NoteFilter filter = new NoteFilter(account);
                filter.setQueryMode(7, null, true);
                int count = businessHelper.countNotes(filter);
                businessNoteCount = count == account.getSessionInfo().getCount("NUMBER_OF_BUSINESS_NOTES") ? -1 : count;
                businessHelper.close();
            }
            else
            {
                businessNoteCount = -1;
            }
            int placeCount;
            if (updatePlaces)
            {
                PlacesCursorList placesList = new PlacesCursorList(account);
                int count = placesList.getCount();
                placeCount = count == account.getSessionInfo().getPlaceCount() ? -1 : count;
                placesList.close();
            }
            else
            {
                placeCount = -1;
            }
            int secondaryNoteCount;
            int linkedNotebookCount;
            if (updateLinkedNotebooks)
            {
                // This flag refreshes two values: the tag note count total is stored as the
                // secondary note count, then the linked notebook total.
                TagNoteCountList tagNoteCountList = new TagNoteCountList(account);
                int count = tagNoteCountList.queryCount();
                secondaryNoteCount = count == account.getSessionInfo().getSecondaryNoteCount() ? -1 : count;
                tagNoteCountList.close();
                LinkedNotebookList linkedNotebookList = new LinkedNotebookList(account);
                int linkedCount = linkedNotebookList.queryCount();
                linkedNotebookCount = linkedCount == account.getSessionInfo().getLinkedNotebookCount() ? -1 : linkedCount;
                linkedNotebookList.close();
            }
            else
            {
                secondaryNoteCount = -1;
                linkedNotebookCount = -1;
            }
            int noteListCount;
            int noteCountListTotal;
            if (updateNoteLists)
            {
                NoteListCursorAdapter cursorAdapter = new NoteListCursorAdapter(account);
                noteListCount = cursorAdapter.getCount();
                if (noteListCount == account.getSessionInfo().getNoteListCount()) {
                    noteListCount = -1;
                }
                cursorAdapter.close();
                NoteCountList noteCountList = new NoteCountList(account);
                // The note count list query takes the business flag from the session.
                noteCountListTotal = noteCountList.queryCount(account.getSessionInfo().isBusinessUser());
                if (noteCountListTotal == account.getSessionInfo().getNoteCountListTotal()) {
                    noteCountListTotal = -1;
                }
                noteCountList.close();
            }
            else
            {
                noteCountListTotal = -1;
                noteListCount = -1;
            }
            int shortcutCount;
            if (updateShortcuts)
            {
                ShortcutList shortcutList = new ShortcutList(account);
                shortcutCount = shortcutList.queryCount();
                if (shortcutCount == account.getSessionInfo().getShortcutCount()) {
                    shortcutCount = -1;
                }
                shortcutList.close();
            }
            else
            {
                shortcutCount = -1;
            }
            // The session is written only when at least one value changed; e.g. with places
            // queried as 5 against a stored 4 and every other count equal, updateCounts gets 5 for
            // places and -1 for the other ten.
            if ((noteCount != -1) || (businessNoteCount != -1) || (placeCount != -1) || (secondaryNoteCount != -1) || (linkedNotebookCount != -1) || (noteListCount != -1) || (noteCountListTotal != -1) || (skitchCount != -1) || (snoteCount != -1) || (qmemoCount != -1) || (shortcutCount != -1)) {
                // The argument order differs from the declaration order above: shortcutCount comes
                // before qmemoCount here, and any reordering has to keep matching the session
                // method's parameters.
                account.getSessionInfo().updateCounts(noteCount, businessNoteCount, placeCount, secondaryNoteCount, linkedNotebookCount, noteListCount, noteCountListTotal, skitchCount, snoteCount, shortcutCount, qmemoCount);
            }
        }
        catch (Exception e)
        {
            // Any failing query drops the whole update: nothing reaches the session, and the error
            // is only logged.
            logger.error("updateCounts error=", e);
        }
    }

    public static void updateCountsInBackground(AbstractAccount account, boolean updateNoteLists, boolean updateNotes, boolean updateBusinessNotes, boolean updateLinkedNotebooks, boolean updatePlaces, boolean updateShortcuts)
    {
        // Each call starts its own thread with no de-duplication, so overlapping calls for one
        // account can run their queries side by side.
        new Thread()
        {
            @Override
            public void run()
            {
                Evernote.updateCounts(account, updateNoteLists, updateNotes, updateBusinessNotes, updateLinkedNotebooks, updatePlaces, updateShortcuts);
            }
        }.start();
    }

    public static void recordLaunchTime(Context context)
    {
        // Writes last_launch_time off the calling thread; apply makes the value visible in memory
        // at once and persists it later.
        new Thread()
        {
            @Override
            public void run()
            {
                SharedPreferences preferences = Prefs.getAppPrefs(context);
                long now = System.currentTimeMillis();
                preferences.edit().putLong("last_launch_time", now).apply();
            }
        }.start();
    }

    /**
     * -1 means no deep link in this process yet; isDeepLinkRecent treats any negative value as
     * never.
     */
    private static long deepLinkTime = -1L;
    private static long notificationTapTime;

    public static boolean isDeepLinkRecent()
    {
        long time = deepLinkTime;
        // 600000 ms is a ten-minute window measured from the last onDeepLink call.
        return (time >= 0L) && (!TimeUtils.hasElapsed(time, 600000L));
    }

    public static boolean isNotificationRecent()
    {
        long time = notificationTapTime;
        // The same ten-minute window as isDeepLinkRecent, measured from the last
        // onNotificationTapped call.
        return (time >= 0L) && (!TimeUtils.hasElapsed(time, 600000L));
    }

    public static void watchObject(Context context, Object object)
    {
        // Returns at once unless the leak-detection test preference is on.
        if (!AppPrefs.TestPrefs.leakCanary.getValue()) {
            return;
        }
        if ((context != null) && (context.getApplicationContext() != null) && (object != null))
        {
            com.squareup.leakcanary.RefWatcher watcher = ((Evernote) context.getApplicationContext()).leakCanary;
        }
    }

    static void checkPlayServices(Context context)
    {
        // Runs at most once every seven days: the stored timestamp must be at least that old; e.g.
        // a check 8 days ago passes, while one 3 days ago returns here.
        if (AppPrefs.playServicesTracked.getValue() <= System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7L))
        {
            // The timestamp is saved before the availability check, so a check that throws still
            // waits a full week before the next try.
            AppPrefs.playServicesTracked.set(System.currentTimeMillis());
            int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
            // A status of 0 is the library's success result; only other values go on to the
            // recoverable-error check.
            if (status != 0)
            {
                com.google.android.gms.common.GoogleApiAvailability.getInstance();
                com.google.android.gms.common.GooglePlayServicesUtil.isUserRecoverableError(status);
            }
        }
    }

    /**
     * Writes each bundled script in rawResources into the app's files directory under its
     * dot-prefixed name; initAccounts calls it only when accounts exist.
     */
    private void copyRawResources()
    {
        for (RawResource resource : rawResources)
        {
            try
            {
                File file = new File(AppLocator.file().getFilesPath() + "/" + resource.fileName);
                // An existing copy is deleted first, so after each start the file holds exactly
                // the packaged resource.
                if (file.exists()) {
                    file.delete();
                }
                FileUtils2.copyStreamToFile(getApplicationContext().getResources().openRawResource(resource.resId), file);
            }
            catch (Exception e)
            {
                // A failure on one file is logged and the loop goes on to the next resource.
                logger.error("Cannot generate files, error=", e);
            }
        }
    }

    public static String newUuid()
    {
        // A random UUID in its 36-character text form: groups of eight, four, four, four and
        // twelve hex digits joined by hyphens.
        return UUID.randomUUID().toString();
    }

    /** Other names of {@link #newUuid()}: a new local guid or identifier. */
    public static String generateGuid()
    {
        return newUuid();
    }

    public static String generateId()
    {
        // Gives the same value as newUuid under a third name.
        return newUuid();
    }

    /** Whether the features that need Play services are off here, because the device has none usable. */
    public static boolean isFeatureDisabled()
    {
        // Unlike checkPlayServices, this queries availability on every call with no throttling;
        // any status other than 0, the success result, counts as disabled.
        return com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appContext, com.google.android.gms.common.GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE) != 0;
    }

    public static Evernote getInstance()
    {
        // Null until onCreate runs.
        return instance;
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    /** Another name of getAppContext that callers use. */
    public static Context getEvernoteApplicationContext()
    {
        return appContext;
    }

    public static boolean isCrashRecent(long window)
    {
        // The stored crash time is read once per process; later calls reuse the cached value even
        // if the preference changes.
        if (lastCrashTime == -2L) {
            lastCrashTime = Prefs.getLong("LAST_CRASH_TIME", -1L);
        }
        long time = lastCrashTime;
        // window is in milliseconds; with no crash stored (-1) the result is always false.
        return (time != -1L) && (!TimeUtils.hasElapsed(time, window));
    }

    public static int svgCrashCount = 0;

    public static boolean isCrashLooping()
    {
        // Three or more SVG crashes count as a loop; initializeApp loads this count from
        // preferences and raises it after each detected SVG crash.
        return svgCrashCount >= 3;
    }

    public static boolean reservedFlag = false;

    public static synchronized boolean isReady()
    {
        return ready;
    }

    @NonNull
    public static AppLocator getGlobals()
    {
        // Logs on every call, so frequent callers produce one log line each.
        TaggedLogger.log("[Evernote] release type = public");
        return DefaultServiceLocator.INSTANCE;
    }

    public static boolean isForeground()
    {
        return foreground;
    }

    public static synchronized boolean isSkipInit()
    {
        return skipInit;
    }

    public static boolean isLicensed()
    {
        // Internal builds with the test override explicitly set use that value; every other case
        // asks the promo manager, with false as its fallback.
        if ((AppLocator.features().isInternalBuild())
                && (AppPrefs.TestPrefs.testPreloadFlag.isSet())) {
            return AppPrefs.TestPrefs.testPreloadFlag.getValue();
        }
        PromoManager.getInstance(appContext);
        return PromoManager.fetchPreloadFlag(false);
    }

    public static boolean isCustomBuild()
    {
        return customBuild;
    }

    public static boolean isPublicBuild()
    {
        return AppLocator.features().isPublicBuild();
    }

    public static boolean isReleaseBuild()
    {
        return AppLocator.features().isReleaseBuild();
    }

    public static boolean isInternal()
    {
        return AppLocator.features().isInternalBuild();
    }

    /** The application, under the names callers use for the app's context. */
    public static Context getEvernoteApp()
    {
        return instance;
    }

    public static Context getContext()
    {
        return appContext;
    }

    /**
     * Runs the full start that waits for privacy consent, for a screen that opens once the user
     * has agreed; it runs once per process.
     */
    public static void checkAppInitialized()
    {
        // The initStarted check skips the call once the full start has begun; without consent
        // nothing happens.
        if ((instance != null) && !instance.initStarted && PrivacyUtil.isPrivacyAgreed())
        {
            instance.initializeApp();
        }
    }

    public static synchronized void markReady()
    {
        // Synchronized like isReady, so a reader on another thread sees the update.
        ready = true;
    }

    public static void runInactiveTasks()
    {
        try
        {
            // The work runs on a new thread; the outer catch covers only the start of that thread.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        for (AbstractAccount account : AppLocator.accountManager().getAccounts())
                        {
                            try
                            {
                                Evernote.logger.debug("runInactiveTasks:trying to compact thumbnails", null);
                                long start = System.nanoTime();
                                // Compaction failures are caught per account, so temp-file cleanup
                                // below still runs for that account and later accounts are still
                                // compacted.
                                ThumbnailStores.compactDataStore(account);
                                long end = System.nanoTime();
                                // The nanoTime difference divided by 1,000,000 gives milliseconds,
                                // e.g. 2,500,000 ns logs as 2.
                                Evernote.logger.debug("runInactiveTasks:done compacting thumbnails time = " + (end - start) / 1000000L, null);
                            }
                            catch (Throwable t)
                            {
                                Evernote.logger.error("runInactiveTasks", t);
                            }
                            // A failure here is outside the per-account catch and ends the loop
                            // for all remaining accounts.
                            ProviderUtils.cleanOldTempFiles(account);
                        }
                    }
                    catch (Throwable t)
                    {
                        Evernote.logger.error("runInactiveTasks :: failed to clean temp files", t);
                    }
                }
            }).start();
        }
        catch (Throwable t)
        {
            logger.error("runInactiveTasks", t);
        }
    }

    public static void onDeepLink(AbstractAccount account)
    {
        logger.debug("App was deep-linked.", null);
        // Stamped before the dialog, the same way as onNotificationTapped.
        deepLinkTime = System.currentTimeMillis();
        MessageManager.getInstance().showDialog(appContext, account, InAppMessage.Trigger.FROM_DEEP_LINK);
    }

    /**
     * A three-state cache: 0 not yet checked, 1 no handler for the print intent, 2 handler found.
     */
    private int printSupport = 0;

    NotificationChannelSetup notificationHelper;

    DashboardLoader dashboardLoader;

    public synchronized boolean isMotoPrintSupported()
    {
        // Resolves the print intent once per instance; the method is synchronized so concurrent
        // first calls don't race on printSupport.
        if (printSupport == 0)
        {
            Intent intent = new Intent("com.directoffice.android.intent.action.PRINT");
            intent.setType("application/skia-metafile");
            URI uri = null;
            try
            {
                uri = new URI("");
            }
            catch (Exception e) {}
            intent.putExtra("android.intent.extra.STREAM", uri);
            // Only whether some activity answers the intent matters; the answer is cached in
            // printSupport.
            ComponentName component = intent.resolveActivity(getPackageManager());
            logger.debug("isMotoPrintSupported() - " + component, null);
            if (component != null) {
                printSupport = 2;
            } else {
                printSupport = 1;
            }
        }
        return printSupport == 2;
    }

    /** Another name of {@link #isMotoPrintSupported()} that the note screen uses. */
    public boolean isMotoPrintSupported2()
    {
        return isMotoPrintSupported();
    }

    /**
     * Uses the same 0, 1, 2 cache scheme as printSupport.
     */
    private int taskifySupport = 0;

    public synchronized boolean isBlurTaskifySupported()
    {
        if (taskifySupport == 0) {
            if (new Intent("com.motorola.blur.tasks.ACTION_NEW_TASKIFY").resolveActivity(getPackageManager()) != null) {
                taskifySupport = 2;
            } else {
                taskifySupport = 1;
            }
        }
        return taskifySupport == 2;
    }

    @Override
    @NonNull
    public Navigator getNavigator()
    {
        // A new navigator object is made on every call.
        return new AppNavigator();
    }

    @Override
    protected void attachBaseContext(Context context)
    {
        // Push auto-init is turned off before the base context attaches, so no push service starts
        // until initializeApp turns it back on, which happens only after privacy consent.
        AutoInitHelper.setAutoInitEnabled(context, false);
        XGPushConfig.setAutoInit(false);
        super.attachBaseContext(context);
        // MultiDex.install needs the attached base context, so it follows super.attachBaseContext.
        MultiDex.install(this);
    }

    @Override
    @NonNull
    public AppAdapter getAppAdapter()
    {
        // A new adapter is made on each call.
        return new CollectNotificationIntentProvider();
    }

    @Override
    public String[] databaseList()
    {
        // The platform's own database names come first, then one file path per account from
        // getAccountList(true); e.g. 2 platform names and 1 account give 3 entries.
        String[] databases = super.databaseList();
        try
        {
            List<AbstractAccount> accounts = AppLocator.accountManager().getAccountList(true);
            String[] result = new String[databases.length + accounts.size()];
            System.arraycopy(databases, 0, result, 0, databases.length);
            int index = databases.length;
            for (AbstractAccount account : accounts)
            {
                result[index] = new File(EvernoteDatabaseHelper.getDbFilePath(this, account.getSessionInfo())).toString();
                index++;
            }
            return result;
        }
        catch (Exception e)
        {
            // If the account lookup fails, only the platform's list is returned.
            logger.error("Couldn't get the user db", e);
            return databases;
        }
    }

    /**
     * Pairs a raw resource id with the file name that copyRawResources writes it to.
     */
    static class RawResource
    {
        public int resId;
        public String fileName;

        public RawResource(int resId, String fileName)
        {
            this.resId = resId;
            this.fileName = fileName;
        }
    }

    static final RawResource[] rawResources = { new RawResource(R.raw.js_note_script, ".note_script.js"), new RawResource(R.raw.js_edit_note_script, ".edit_note_script.js") };

    /**
     * Built on the first getValue, which onCreate triggers for injection; later calls return the
     * same component.
     */
    private kotlin.Lazy<AppComponent> componentLazy = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<AppComponent>()
    {
        @Override
        public AppComponent invoke()
        {
            AppComponent.Builder builder = new DefaultAppComponent.AppComponentBuilder();
            builder.setApplication(Evernote.this);
            return builder.build();
        }
    });

    @Override
    public Object getComponent()
    {
        return componentLazy.getValue();
    }

    /**
     * Called from initializeApp's startup thread: at once for non-paying users, and about five
     * seconds later for paying users.
     */
    protected void initBilling()
    {
        try
        {
            // Billing is set up only when the account check reports a non-China account;
            // exceptions are logged and never thrown.
            if (ChinaNetworkUtil.isNotChinaAccount()) {
                BillingUtil.initializeGoogleIAPBilling(getApplicationContext());
            }
        }
        catch (Exception e)
        {
            logger.error("initGoogleAppBilling - exception thrown: ", e);
        }
    }

    /**
     * Set near the end of initializeApp and cleared by the first onEnterForeground.
     */
    private boolean startupDone = false;

    public void initializeApp() {
        // In a forked process the method returns before any setup, push included.
        if (ErrorReporter.getAppStartManager().getForked())
        {
            logger.debug("Forked process, stop application initialization", null);
            return;
        }
        // Push auto-init is re-enabled before the initStarted guard, so these calls repeat on
        // every entry even when the rest of the method is skipped.
        AutoInitHelper.setAutoInitEnabled(this, true);
        AutoInitHelper.doAutoInit(this);
        XGPushConfig.setAutoInit(true);
        XGPushConfig.enableAutoStart(this, true);
        if (initStarted)
        {
            logger.debug("Ths library been initialized, stop application initialization", null);
            return;
        }
        // Set before any other step, so a failure later in the method still blocks a second run.
        initStarted = true;
        Context applicationContext = getApplicationContext();
        ReleaseProperties.initWithAppType(applicationContext, null);
        // A global presenter configuration (three switches on and a context-bound helper) of a
        // class that no served library, stub or tree class holds: the presenters run on the
        // ThirtyInch stand-in's defaults, which take no configuration.
        // net.grandcentrix.thirtyinch.d_2.b configBuilder = new net.grandcentrix.thirtyinch.d_2.b();
        // configBuilder.b(true);
        // configBuilder.c(true);
        // configBuilder.e(true);
        // configBuilder.d(new net.grandcentrix.thirtyinch.l.b.a.a(applicationContext));
        // net.grandcentrix.thirtyinch.g_2.s(configBuilder.a());
        AppPrefs.initPrefs();
        if (AppPrefs.TestPrefs.enableRxStackTraces.getValue()) {
            Traceur.enableLogging();
        }
        if (AppPrefs.TestPrefs.leakCanary.getValue())
        {
            leakCanary = com.squareup.leakcanary.RefWatcher.DISABLED;
            logger.debug("Installing LeakCanary...", null);
        }
        if (AppPrefs.TestPrefs.crashImmediately.getValue())
        {
            // The flag is cleared before the crash is scheduled, so the test crash fires on one
            // launch only.
            AppPrefs.TestPrefs.crashImmediately.set(Boolean.FALSE);
            // Two seconds after start the main thread throws, after the crash handler below has
            // been installed.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    throw new RuntimeException("Crashing for testing");
                }
            }, 2000L);
        }
        // Job logging and verbosity are set and the GCM job API is turned off before the manager
        // is created and the creator is added.
        JobConfig.addLogger(new EvernoteJobCreator.JobLogger());
        JobConfig.setVerbose(true);
        JobConfig.setApiEnabled(JobApi.GCM, false);
        JobManager.create(this).addJobCreator(new EvernoteJobCreator());

        PermissionHelper.getInstance().addListener(new PermissionStateTracker());
        AutoBackupPrefs.getInstance();
        CollectManager.init(this);
        skipInit = false;
        SharedPreferences launchPrefs = Prefs.getAppPrefs(this);
        AppPrefs.disableSync.reset();
        SharedPreferences prefs = Prefs.getAppPrefs(this);
        // The emptiness check and the presence of version_code are read before the editor writes
        // anything, so they describe the state before this launch.
        boolean hadNonEmptyPrefs = prefs.getAll().size() > 0;
        boolean hadVersionInPrefs = hadNonEmptyPrefs && prefs.contains("version_code");
        logger.debug("VERSION_CODE: 1667 BUILD_TYPE: " + ReleaseProperties.getInstance(this).getInfoValue(ReleaseProperties.InfoKey.BUILD_TYPE), null);
        SharedPreferences.Editor editor = prefs.edit();
        boolean upgraded;
        boolean needsApply;
        // 1667 is the version this build logs as VERSION_CODE. E.g. a stored 1650 writes 1667,
        // prev_version_code 1650 and a new install time and marks an upgrade; a stored 1667 writes
        // nothing; no stored key writes version and time but is not an upgrade.
        if (prefs.contains("version_code"))
        {
            int previousVersion = prefs.getInt("version_code", -1);
            if (1667 != previousVersion)
            {
                editor.putInt("version_code", 1667);
                // A stored -1 is not kept as a previous version.
                if (previousVersion != -1) {
                    editor.putInt("prev_version_code", previousVersion);
                }
                editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
                logger.debug("UPGRADE_FROM: " + previousVersion, null);
                needsApply = true;
                upgraded = true;
            }
            else
            {
                needsApply = false;
                upgraded = false;
            }
        }
        else
        {
            editor.putInt("version_code", 1667);
            editor.putLong("LAST_VERSION_INSTALL_TIME", System.currentTimeMillis());
            needsApply = true;
            upgraded = false;
        }
        // Feature discovery is reset once whenever its stored version is below 2, e.g. 0 on a
        // fresh install.
        if (2 > prefs.getInt("feature_discovery_version", 0))
        {
            editor.putInt("feature_discovery_version", 2).putBoolean("feature_discovery_viewed", false);
            needsApply = true;
        }
        // All writes go out in a single apply, and only when something changed.
        if (needsApply) {
            editor.apply();
        }
        // A build that is neither public nor prerelease gets console logging of tracked events
        // below.
        customBuild = ReleaseProperties.getInstance(appContext).isPublic() || ReleaseProperties.getInstance(appContext).isPrerelease();
        ErrorReporter.installCrashHandler();
        if (!customBuild)
        {
            AppPrefs.TestPrefs.logGaTrackEventsToConsole.set(Boolean.TRUE);
            EventTracker2.setLogToConsole(true);
        }
        // Experiments learn whether this launch is a version upgrade; a first install passes
        // false.
        ExperimentManager.getInstance().onApplicationStart(upgraded);
        // The Play services check and camera capability setup run off the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Evernote.checkPlayServices(Evernote.this);
                if (!AppPrefs.quickNoteNotification.getValue()) {
                    AppPrefs.quickNoteNotification.set(Boolean.FALSE);
                }
                AutoCaptureCapable.init();
            }
        }).start();
        // startWith emits the current value first, so the theme applies now and then again on each
        // later change.
        AppPrefs.useDarkTheme.observe().startWith(AppPrefs.useDarkTheme.getValue()).subscribe(new DarkThemeConsumer(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
        if (AppLocator.features().isDebugLoggingEnabled())
        {
            logger.debug("onCreate(): bHadNonEmptyPreferences = " + hadNonEmptyPrefs + "; bHadVersionInPreferences = " + hadVersionInPrefs, null);
        }
        svgCrashCount = AppPrefs.svgCrashCount.getValue();
        // Preferences or accounts without a version_code are treated as an upgrade from an unknown
        // version, passed as -1.
        boolean missingVersion = !hadVersionInPrefs && (hadNonEmptyPrefs || AppLocator.accountManager().hasAccounts());
        if (upgraded || missingVersion)
        {
            // prev_version_code is read back from the same preferences; apply has already updated
            // memory, so the value just written is seen, with 0 if none was written.
            AppUpgrader.onAppUpgrade(upgraded ? launchPrefs.getInt("prev_version_code", 0) : -1, 1667);
            // After an upgrade the stored SVG crash count resets to 0, or to 2 when the device was
            // looping, leaving a looping device one crash short of the limit of 3.
            AppPrefs.svgCrashCount.set(isCrashLooping() ? 2 : 0);
            SvgImageLoader.clearSvgPrefs(appContext);
        }
        // A crash during SVG loading clears the bitmap preferences, adds one to the count and
        // persists it, so starting from 0, three such launches make isCrashLooping true.
        if (SvgImageLoader.hasCrashedDuringSvg(appContext))
        {
            logger.debug("It would seem that the app crashed while getting an SVG, reporting unique GA", null);
            EventTracker2.trackUniqueEvent(Prefs.getDefaultPrefs(), "internal_android", "crash", "complex_SVG");
            Prefs.getPrefs(appContext, "BITMAP_UTIL_PREF").edit().clear().apply();
            svgCrashCount++;
            AppPrefs.svgCrashCount.set(svgCrashCount);
        }
        logger.debug("SVG crash count:" + svgCrashCount, null);
        // Slow start work runs on one thread in stages, separated by sleeps of 1, 4 and 20
        // seconds; an interrupted sleep is printed and the next stage runs at once.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                boolean payingUser = false;
                Iterator<AbstractAccount> iterator = AppLocator.accountManager().getAccounts().iterator();
                while (iterator.hasNext())
                {
                    AbstractAccount account = iterator.next();
                    // payingUser turns true if any account pays; the same loop gives each account
                    // whose sync status reads 0 a new status.
                    payingUser |= account.getSessionInfo().isPayingUser();
                    if (account.getSessionInfo().getSyncStatus().getStatus() == 0) {
                        account.getSessionInfo().setSyncStatus(new SyncStatus(account, -1, 3, false, null, null));
                    }
                }
                Evernote.logger.debug("onCreate - isPayingUserLoggedIn = " + payingUser, null);
                // Non-paying users get billing at once; paying users get it after the two sleeps
                // below.
                if (!payingUser) {
                    Evernote.this.initBilling();
                }
                // notificationHelper must be set by this point, or this line throws and ends the
                // thread.
                Evernote.this.notificationHelper.setup(Evernote.appContext);
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                BreadcrumbStore.init(Evernote.appContext);
                try
                {
                    Thread.sleep(4000L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                if (payingUser) {
                    Evernote.this.initBilling();
                }
                Evernote.this.initAccounts();
                Evernote.logger.debug("Manufacturer: " + Build.MANUFACTURER, null);
                // When the manufacturer string isn't LGE, the LGSmartBulletinWidget component is
                // disabled; 2 and 1 are the platform's disabled state and don't-kill-app flag.
                if (!"LGE".equalsIgnoreCase(Build.MANUFACTURER)) {
                    try
                    {
                        Evernote.appContext.getPackageManager().setComponentEnabledSetting(new ComponentName(Evernote.this.getPackageName(), LGSmartBulletinWidget.class.getName()), 2, 1);
                    }
                    catch (Exception e)
                    {
                        Evernote.logger.error("Error trying to disable LG widget", e);
                    }
                }
                try
                {
                    Thread.sleep(20000L);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                try
                {
                    // Reminders and the app-started broadcast go out only when an account exists;
                    // BackgroundTaskService.launch runs after them either way.
                    if (AppLocator.accountManager().hasAccounts())
                    {
                        Intent intent = new Intent();
                        intent.putExtra("REMINDER_RUN_IF_FIRST_TIME", true);
                        ReminderService.enqueueWork(intent);
                        Evernote.logger.debug("App:started ReminderService", null);
                        Evernote.logger.debug("com.obnevio.voicenote.action.APP_STARTED broadcast sent", null);
                        WidgetTracker.trackWidgetNotInstalled(Evernote.appContext);
                        Evernote.this.sendBroadcast(new Intent("com.obnevio.voicenote.action.APP_STARTED"));
                    }
                }
                catch (Exception e)
                {
                    Evernote.logger.error("exception:", e);
                }
                BackgroundTaskService.launch();
            }
        }).start();
        // loadSavedConfigs runs before fetchConfigIfNeeded; the push pull-up flag at the end of
        // the method reads this config, with false as its default.
        ConfigManager.getInstance().loadSavedConfigs();
        ConfigManager.getInstance().fetchConfigIfNeeded();
        AppUsageTracker.getInstance().initialize(getApplicationContext());
        EventTracker2.trackEvent("app", "app", "init", null);
        // Marks the first foreground transition after startup; onEnterForeground reads and then
        // clears this flag.
        startupDone = true;
        AppNavigation.onAppInit(this);

        // Falls back to No_Channel when no channel is found; the result is kept in the public
        // static channelName.
        channelName = ChannelReader.getChannel(getApplicationContext(), "No_Channel");
        logger.debug("yx_channel channel = " + channelName, null);
        // An initialisation of a library that no served package, stub or tree class holds.
        // e.s.w.f_2.a_4.a(null);

        PenKitUtils.detectEngine(this);
        // PenKit readiness follows the stored preference, set after engine detection.
        PenKitUtils.setReady(AppPrefs.huaweiPenkitEnable.getValue());

        // A one-time initialisation of a library that no served package, stub or tree class holds.
        // if (!e.s.z.a.b.d()) {
        //     e.s.z.a.b.e();
        // }
        XGPushConfig.enablePullUpOtherApp(appContext, ConfigManager.getInstance().getValue("xg_push_enable_pull_up_other_app", Boolean.FALSE).booleanValue());
    }

    /**
     * Guards both initializeApp and checkAppInitialized; set once and never cleared.
     */
    private boolean initStarted = false;

    /**
     * Runs on initializeApp's startup thread, so each refreshCounts(account, false) blocks only
     * that thread.
     */
    protected void initAccounts() {
        try {
            WidgetUtils.updateStubWidgetState(getApplicationContext());
            if (AppLocator.accountManager().hasAccounts()) {
                Iterator<AbstractAccount> iterator = AppLocator.accountManager().getAccounts().iterator();
                while (iterator.hasNext()) {
                    AbstractAccount account = iterator.next();
                    refreshCounts(account, false);
                    RevokedAuthTokenService.check(account);
                }
                // The scripts are copied only when at least one account exists.
                copyRawResources();
            }
            // Pending billing transactions are checked even without accounts; any Throwable in
            // this method is logged and skips the steps after it.
            BillingTransactionManager.checkPendingTransactions();
        }
        catch (Throwable t) {
            logger.error(t, null);
        }
    }

    @Override
    public void onCreate() {
        // The static context and instance are set first, since later steps and the static
        // accessors read them.
        appContext = getApplicationContext();
        instance = this;
        // The first getValue builds the component; register fills the default service locator
        // before AppLocator.accountManager() is first used below.
        componentLazy.getValue().inject(this);
        componentLazy.getValue().register(DefaultServiceLocator.INSTANCE);
        if (!AppLocator.accountManager().hasAccounts()) {
            if (!PrivacyUtil.isPrivacyAgreed()) {
                // A fresh install without consent routes URL connections through the privacy
                // handler factory; the platform lets this factory be set only once per process and
                // throws an Error on a second call.
                URL.setURLStreamHandlerFactory(new PrivacyUrlStreamHandlerFactory());
            }
        }
        ReleaseProperties.setBuildPropResId(R.raw.build_prop);
        // An early start hook of a library that no served package, stub or tree class holds.
        // e.s.w.d_2.b();
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(this));
        PermissionHelper.init(this);
        ActivityRxHelper.create(this);

        // Only debug and beta builds install the global Rx error handler: missing-onError and
        // undeliverable errors are reported as crashes, all others as non-fatal exceptions.
        if ((AppLocator.features().isDebugBuild()) || (AppLocator.features().isBetaBuild())) {
            RxJavaPlugins.setErrorHandler(new Consumer() {
                @Override
                public void accept(Object value) throws Exception {
                    Throwable error = (Throwable) value;
                    if ((error instanceof io.reactivex.exceptions.OnErrorNotImplementedException) || (error instanceof io.reactivex.exceptions.UndeliverableException)) {
                        ErrorReporter.reportCrash(error);
                        return;
                    }
                    ErrorReporter.reportException(error);
                }
            });
        }
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true);
        // Without consent the full start waits for checkAppInitialized.
        if (PrivacyUtil.isPrivacyAgreed()) {
            initializeApp();
        }
    }

    @Override
    public void onTerminate() {
        logger.debug("App::onTerminate()", null);
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
        if (level == 20) {
            SnippetThumbnailCache.getInstance().evictAll();
            WidgetLruCache.getInstance().evictAll();
            SvgImageLoader.clearBitmapCache();
        }
    }

    /**
     * Opens databases on the SD-card path itself and leaves all others to the platform; every call
     * holds dbLock for its whole run.
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory cursorFactory) {
        SQLiteDatabase openDatabase;
        synchronized (dbLock) {
            String path;
            try {
                path = AppLocator.file().getSdCardPath();
            } catch (Exception e) {
                // If the app's SD-card path can't be read, the external storage directory is used
                // as the prefix instead.
                path = Environment.getExternalStorageDirectory().getPath();
            }
            logger.info("+++++++++openOrCreateDatabase()::start" + name + "\n::evernoteSDcardPath=" + path, null);
            // Names that are empty or outside that prefix get the platform's handling with the
            // given mode.
            if (TextUtils.isEmpty(name) || !name.startsWith(path)) {
                openDatabase = super.openOrCreateDatabase(name, mode, cursorFactory);
            } else if (StorageManager.isRemovableStorage(getApplicationContext(), name) && !SdCardManager.isSdCardMounted(this)) {
                openDatabase = null;
            } else {
                // Parent directories are created first; the mode argument plays no part on this
                // path.
                path = name.substring(0, name.lastIndexOf(File.separatorChar));
                SQLiteStatement statement = null;
                new File(path).mkdirs();
                // Thrown and caught only to log the call stack of the database creation
                try {
                    throw new IOException();
                } catch (Exception stackTrace) {
                    logger.info("openOrCreateDatabase: DB creation stack trace", stackTrace);
                    // A missing file is created instead of failing the open.
                    openDatabase = SQLiteDatabase.openDatabase(name, cursorFactory, SQLiteDatabase.CREATE_IF_NECESSARY);
                    logger.debug("Synchronous=" + EvernoteDatabaseHelper.getSynchronousMode(openDatabase) + "+++++++++++++++", null);
                    TaggedLogger taggedLogger = logger;
                    StringBuilder message = new StringBuilder().append("Journal=");
                    String journalMode = "";
                    // A locked database while reading the journal mode leaves it empty in the log;
                    // any other error closes the statement and propagates.
                    try {
                        statement = openDatabase.compileStatement("PRAGMA journal_mode");
                        journalMode = statement.simpleQueryForString();
                        if (statement != null) {
                            statement.close();
                        }
                    } catch (SQLiteDatabaseLockedException e) {
                        if (statement != null) {
                            statement.close();
                        }
                    } catch (Throwable th) {
                        if (statement != null) {
                            statement.close();
                        }
                        throw th;
                    }
                    taggedLogger.debug(message.append(journalMode).append("+++++++++++++++").toString(), null);
                }
            }
        }
        return openDatabase;
    }

    public static boolean isUnderTest() {
        // Always false here.
        return false;
    }

    public void onEnterForeground() {
        // Navigation's background hook is skipped on the first foreground transition after
        // startup.
        if (!startupDone)
            AppNavigation.onAppBackground(this);
        if (startupDone) {
            if (UserProfileManager.isLoggedIn())
                UserProfileManager.getInstance().requestPersonalInfo(null);
        }
        // Clearing startupDone means personal info is requested only on the first foreground
        // transition after startup.
        startupDone = false;
        foreground = true;
        // Existing web socket connections are stopped, then restarted for the current accounts; a
        // failed refresh is only logged, and config is still flushed.
        EvernoteWebSocketService.stopAll();
        try {
            EvernoteWebSocketService.refresh(appContext, AppLocator.accountManager().getAccounts());
        } catch (Exception e) {
            logger.warn("Error refreshing WebSocketService", e);
        }
        ConfigManager.getInstance().flush();
    }

    public void onEnterBackground() {
        // Only flips the flag that isForeground reports.
        foreground = false;
    }
}
