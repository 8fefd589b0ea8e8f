/*
 * Runs one-time migrations when the app is installed over an older build, given the old and new
 * version codes. onAppUpgrade tests oldVersion against a series of thresholds and runs, in source
 * order, each block whose threshold the old version is below (or, for a few blocks, equal to);
 * newVersion is only logged. The blocks rewrite or remove shared preferences, set per-account
 * maintenance flags, cancel alarms found through existing PendingIntents and reschedule some of
 * their work, clear search indexes, move device-wide files and prefs into the default account, and
 * schedule per-account database work. cancelAlarm and copyToPreferences are helpers for those
 * blocks.
 */
package com.evernote.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Pair;

import com.evernote.AppPrefs;
import com.evernote.IntPref;
import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenService;
import com.evernote.client.SyncService;
import com.evernote.client.revoke.WorkspaceBackfill;
import com.evernote.engine.comm.CommEngineState;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.search.SearchIndexer;
import com.evernote.search.SearchIndex;
import com.evernote.sync2.LinkedNotesCleaner;
import com.evernote.ui.PostItSettingsActivity;
import com.evernote.ui.helper.NoteListHelper;
import com.evernote.ui.phone.ActivityRouter;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.condition.AppStartup;
import com.evernote.util.media.AutoBackupPrefs;

import app.text.TextHelpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUpgrader {
    protected static final TaggedLogger LOG;

    static {
        String simpleName = AppUpgrader.class.getSimpleName();
        LOG = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * Cancels the alarm registered for pi and then the PendingIntent itself, so a later
     * FLAG_NO_CREATE lookup of the same intent returns null. When pi is null, which is what a
     * FLAG_NO_CREATE lookup yields if nothing matches, it does nothing and returns false. Callers
     * use the result to decide whether to reschedule.
     */
    private static boolean cancelAlarm(AlarmManager am, PendingIntent pi) {
        if (pi != null) {
            am.cancel(pi);
            pi.cancel();
            return true;
        }
        return false;
    }

    /**
     * Writes every entry through one editor and applies it asynchronously; keys already in shared
     * but absent from values are left alone. Only Integer, Boolean, String, Float, Long and Set
     * values are written, so an entry of any other type, or a null value, is skipped silently.
     * Null or empty input opens no editor at all.
     */
    public static void copyToPreferences(SharedPreferences shared, Map<String, ?> values) {
        if (values != null && !values.isEmpty()) {
            Editor edit = shared.edit();
            Iterator i$ = values.keySet().iterator();

            while (i$.hasNext()) {
                String key = (String) i$.next();
                Object val = values.get(key);
                if (val instanceof Integer) {
                    edit.putInt(key, ((Integer) val).intValue());
                } else if (val instanceof Boolean) {
                    edit.putBoolean(key, ((Boolean) val).booleanValue());
                } else if (val instanceof String) {
                    edit.putString(key, (String) val);
                } else if (val instanceof Float) {
                    edit.putFloat(key, ((Float) val).floatValue());
                } else if (val instanceof Long) {
                    edit.putLong(key, ((Long) val).longValue());
                } else if (val instanceof Set) {
                    // putStringSet expects strings; the maps passed in come from
                    // SharedPreferences.getAll, where a stored Set is always a string set.
                    edit.putStringSet(key, (Set) val);
                }
            }

            edit.apply();
        }

    }

    /**
     * A single call can run many blocks. For example, oldVersion 1079000 runs every block with a
     * strict threshold above 1079000 and the inclusive block at 1081210, but skips the blocks at
     * 1079000 and below. Later blocks see preferences already changed by earlier ones. account
     * must not be null, because isOpen is called on it with no check.
     */
    public static void onAppUpgrade(int oldVersion, int newVersion) {
        Context context = Evernote.getAppContext();
        AbstractAccount account = AppLocator.accountManager().getDefaultAccount();
        AppAccountInfo accountInfo;

        // accountInfo stays null when the default account is not open; blocks that write session
        // info check it before using it.
        if (account.isOpen()) {
            accountInfo = account.getSessionInfo();
        } else {
            accountInfo = null;
        }

        AppStartup.getInstance().initialize();

        LOG.debug(TextHelpers.concatStringIntStringInt("onAppUpgrade() ",
                oldVersion, " -> ", newVersion), null);

        // This uses the same threshold as the next block but stays separate, because this flag is
        // written even with no open account, while the URL rewrite needs one.
        if (oldVersion < 1070300) {
            Prefs.getDefaultPrefs().edit().putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                    .apply();
        }

        if (oldVersion < 1070300) {
            if (accountInfo != null) {
                String url = accountInfo.getWebPrefixUrl();
                if (url != null) {
                    // Adds a slash only when one is missing, so a prefix of "abc" or "abc/" both
                    // become "abc/edam/user" and "abc/utility", with no doubled slash.
                    if (!url.endsWith("/")) {
                        url = TextHelpers.concatTwo(url, "/");
                    }

                    accountInfo.setUserStoreUrlValue(url + "edam/user");
                    accountInfo.setUtilityApiUrlAndApply(url + "utility");
                }
            }
        }

        if (oldVersion < 1072030) {
            if (accountInfo != null) {
                accountInfo.setUserInfoRefreshTime(0L);
            }
        }

        if (oldVersion < 1070580) {
            LOG.debug("Upgrading to TSD API verson", null);
            Prefs.getDefaultPrefs().edit().remove("TSD_IS_NEW_USER").remove(
                    "shoul_show_tsd_for_app_upgrade").remove("TSD_SHOWN_COUNT").remove(
                    "TSD_LAST_SHOWN_TIME").remove("TSD_ALREADY_SHOWN").remove(
                    "TSD_30_DAYS_ALREADY_SHOWN").remove("TSD_45_DAYS_ALREADY_SHOWN").remove(
                    "TSD_3_DAYS_ALREADY_SHOWN").apply();
        }

        // This test is inclusive: oldVersion exactly 1074000 removes hasLaunchedClipper2 here, but
        // not show_market in the next block, which uses a strict test.
        if (oldVersion <= 1074000) {
            Prefs.getDefaultPrefs().edit().remove("hasLaunchedClipper2").apply();
        }

        if(oldVersion < 1074000)
        {
            Prefs.getDefaultPrefs().edit().remove("show_market").apply();
        }


        if (oldVersion < 1070700) {
            new SessionTracker(new SessionPrefs()).clearIndex("global_num_launches");
        }

        if (oldVersion < 1072000) {
            LOG.debug("Upgrading from a no-widget build (7.2)", null);
            if (accountInfo != null) {
                WidgetFleActivity.markUpgrade(context, true);
            }

            // This is written whether or not an account is open, while markUpgrade above needs
            // one. Mode 0 is MODE_PRIVATE.
            SharedPreferences sharedPreferences = context.getSharedPreferences("WidgetFle.pref", 0);
            Editor editor = sharedPreferences.edit();
            editor.putBoolean("upgrading_from_nowidget_build", true);
            editor.apply();
        }

        if (oldVersion < 1075000
                && accountInfo != null
                && !accountInfo.isNotebookVerified()) {
            final AppAccountInfo info = accountInfo;
            // Verification runs on its own thread, and onAppUpgrade does not wait for it. The
            // verified flag is set only when verify returns true, so a failed check leaves it
            // unset.
            new Thread() {
                @Override
                public void run() {
                    if (info.getAccount().getNotebookHelper().verify(true)) {
                        info.setNotebookVerified(true);
                    }
                }
            }.start();
        }

        // Each lookup below uses FLAG_NO_CREATE with a fixed request code and intent, so it
        // returns null rather than creating a PendingIntent when no match exists. The billing,
        // message-sync and revoked-token alarms are cancelled and then rescheduled; the delayed
        // notification is cancelled and its notifications released; the rest are only cancelled.
        if (oldVersion < 1073000) {
            Context mContext = Evernote.getAppContext();

            try {
                LOG.debug("cancel past alarms", null);
                AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent();
                int flags = PendingIntent.FLAG_NO_CREATE;
                intent.setComponent(new ComponentName(mContext,
                        "com.evernote.billing.BillingHelper$BillingAlarmReceiver"));
                PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, flags);
                if (pi != null) {
                    cancelAlarm(am, pi);
                    // The billing alarm is set again only when a default account exists.
                    AbstractAccount acct = AppLocator.accountManager().getDefaultAccount();
                    if (acct != null) {
                        acct.billing().getBillingHelper().setAlarm(mContext);
                    }
                }

                Intent intentSync = new Intent(mContext, MessageSyncService.class);
                intentSync.setAction(
                        "com.evernote.client.MessageStoreSyncService.SYNC_ACTION");
                PendingIntent piSync = PendingIntent.getService(
                        mContext, 1, intentSync, PendingIntent.FLAG_NO_CREATE);
                if (piSync != null) {
                    cancelAlarm(am, piSync);
                    MessageSyncService.scheduleSync(AppLocator.accountManager().getDefaultAccount());
                }

                Intent intentRevokeAuthToken = new Intent();
                intentRevokeAuthToken.setComponent(new ComponentName(mContext,
                        "com.evernote.client.RevokedAuthTokenService"));
                PendingIntent piRevoke = PendingIntent.getService(mContext, 8451,
                        intentRevokeAuthToken, PendingIntent.FLAG_NO_CREATE);
                if (piRevoke != null) {
                    cancelAlarm(am, piRevoke);
                    RevokedAuthTokenService.scheduleJob(account);
                }

                final Intent intentNotify = new Intent(
                        "com.obnevio.voicenote.action.ACTION_DELAYED_NOTIFICATION");
                // Extras are ignored when PendingIntents are matched, so this lookup is identified
                // by the action, the data URI set next and request code 0.
                intentNotify.putExtra("EXTRA_NOTIFICATION", (Parcelable) null);
                intentNotify.setData(Uri.parse("notificationId:16"));
                PendingIntent piNotify = PendingIntent.getBroadcast(mContext, 0, intentNotify,
                        PendingIntent.FLAG_NO_CREATE);
                if (piNotify != null) {
                    cancelAlarm(am, piNotify);
                    Evernote.getAppContext();
                    NotificationHelper.releaseNotifications();
                }

                final Intent intentReminderService = new Intent(mContext, ReminderService.class);
                intentReminderService.putExtra("REMINDER_ALARM_NOTIFICATION", true);
                PendingIntent piReminderService = PendingIntent.getService(
                        mContext, Integer.MAX_VALUE, intentReminderService,
                        PendingIntent.FLAG_NO_CREATE);
                // No null check is needed here, because cancelAlarm returns false when the lookup
                // found nothing.
                cancelAlarm(am, piReminderService);

                Intent intentFullSync = new Intent(mContext, SyncService.class);
                intentFullSync.setAction("com.obnevio.voicenote.action.FULL_SYNC");
                PendingIntent piFullSync = PendingIntent.getService(
                        mContext, 1, intentFullSync, PendingIntent.FLAG_NO_CREATE);
                cancelAlarm(am, piFullSync);

                Intent intentStorage = new Intent();
                intentStorage.setComponent(new ComponentName(mContext,
                        "com.evernote.client.StorageMigrationService"));
                PendingIntent piStorage = PendingIntent.getService(
                        mContext, 101, intentStorage, PendingIntent.FLAG_NO_CREATE);
                cancelAlarm(am, piStorage);

                Intent intentBackground = new Intent(mContext, BackgroundTaskService.class);
                // Request codes 1, 2 and 3 each identify a separate PendingIntent for the same
                // intent, so each one is looked up and cancelled on its own.
                for (int i = 1; i < 4; ++i) {
                    piStorage = PendingIntent.getService(
                            mContext, i, intentBackground, PendingIntent.FLAG_NO_CREATE);
                    cancelAlarm(am, piStorage);
                }
                BackgroundTaskService.resetStarted();
            } catch (Throwable e) {
                LOG.error("could not cancel old alarms", e);
            }
        }

        if (oldVersion < 1077000 && accountInfo != null) {
            accountInfo.setFlag(AppAccountInfo.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
        }

        // The directory is deleted on a background thread, and onAppUpgrade continues without
        // waiting.
        if (oldVersion <= 1076070) {
            new Thread(new DeleteAnnouncementsDirTask()).start();
        }

        if (oldVersion < 1077100 && accountInfo != null) {
            accountInfo.setFlag(AppAccountInfo.MaintenanceTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
        }

        if (oldVersion < 1078000) {
            AppPrefs.prefLastSelectedAttachmentType.clear();
            AppPrefs.prefLastSelectedAttachmentCreateType.clear();
            AppPrefs.prefLastSelectedAttachmentAttachType.clear();
        }

        // Force a user info refresh on the next sync
        if (oldVersion < 1079000) {
            Prefs.getDefaultPrefs().edit().putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                    .apply();
            Prefs.AccountLimitsCache.clearLastRefreshed();
        }

        // Reset attachment type prefs holding values above 5
        if (oldVersion < 1079400) {

            // Only values strictly above 5 are cleared: a stored 6 is reset, while 5 or 0 is kept.
            IntPref prefsAttachmentPrefs[] = new IntPref[] {
                    AppPrefs.prefLastSelectedAttachmentType,
                    AppPrefs.prefLastSelectedAttachmentCreateType,
                    AppPrefs.prefLastSelectedAttachmentAttachType
            };
            for (IntPref attachmentPrefs : prefsAttachmentPrefs) {
                if (attachmentPrefs.getValue() > 5) {
                    attachmentPrefs.clear();
                }
            }

            SharedPreferences sharePrefs = Prefs.getAppPrefs(context);
            Editor editor = sharePrefs.edit();

            // Removing a key that is absent does nothing; all the removals land in the single
            // apply below.
            String[] redundantPref = {"PromoUpgrade", "AccountStatus", "WebClipper", "AddAccount",
                    "SearchedNotesListView", "SearchedNotesListSortOrder",
                    "SearchedNotesListAscending", "searchStorageScreen", "reminderScreen",
                    "lastUpdateTime", "InstallationCanceledForRevision", "otherOptionsScreen",
                    "general", "offline_nb", "premium_settings", "category_app_settings",
                    "video_category", "subscription_reminder_shown_timestamp",
                    "OfflineNotebooks", "navigation", "business_library", "UpsellDesktop",
                    "camera_settings", "reminder_email_digest_setting", "TutorialLoginState",
                    "TUTORIAL_STATE_MSG_OB_MAIN", "TUTORIAL_STATE_MSG_OB_SEND",
                    "TUTORIAL_STATE_WC_OB_EXISTING", "lastLinkedInContactSyncTime",
                    "multiTierEnabled", "NEW_NOTE_BUTTON_CUSTOMIZATION"
            };
            for (String pref : redundantPref) {
                editor.remove(pref);
            }

            editor.apply();

        }

        // Offline search is enabled even with no open account, but the index and cache are cleared
        // only for an open one.
        if (oldVersion < 1079530) {
            LOG.debug("Upgrading to Version 8.0, enable searchindex", null);
            SearchHelper.setOfflineSearchEnabled(true);
            //clean up search index
            if (account.isOpen()) {
                SearchIndexer.INSTANCE.clearSearchIndex(account);
                SearchIndex.clearSearchCache(account);
            }

        }

        if (oldVersion < 1079600) {
            Prefs.AccountLimitsCache.clearLastRefreshed();
        }

        // This is read once and reused by the sort migration below.
        SharedPreferences prefs = Prefs.getAppPrefs(Evernote.getAppContext());
        if (oldVersion < 1079760) {
            //migration for notelist sorting pref key changes
            final String SORT_BY_PREF = "NoteListFragment";
            final String SORT_BY_REMINDER_PREF = SORT_BY_PREF + "REMINDER";
            String oldSortPref = SORT_BY_PREF + "SORT_BY";
            String oldSortReminderPref = SORT_BY_REMINDER_PREF + "_SORT_BY";
            // The migration runs only when at least one of the two new keys is missing; when both
            // exist, the old keys are left in place. When it does run, both pairs are migrated,
            // overwriting a new key that already held a value.
            if (!prefs.contains(NoteListHelper.SortOrder.getPrefKeyForTag(SORT_BY_PREF)) ||
                    !prefs.contains(NoteListHelper.SortOrder.getPrefKeyForTag(
                            SORT_BY_REMINDER_PREF))) {
                //migrate values into new sort pref key
                List<Pair<String, String>> sortMigrate = new ArrayList<>(2);
                sortMigrate.add(Pair.create(oldSortPref,
                        NoteListHelper.SortOrder.getPrefKeyForTag(SORT_BY_PREF)));
                sortMigrate.add(Pair.create(oldSortReminderPref,
                        NoteListHelper.SortOrder.getPrefKeyForTag(SORT_BY_REMINDER_PREF)));
                for (int i = 0; i < sortMigrate.size(); i++) {
                    Pair<String, String> sortPair = sortMigrate.get(i);
                    // A missing old key reads as -1 and, like any unlisted id, falls to the
                    // default branch. Examples: old id 3 becomes 1, 7 or 8 becomes 5, and 22
                    // becomes 10, while old id 9 or a missing key gives 4 for the note list and 9
                    // for the reminder list.
                    int oldSortId = prefs.getInt(sortPair.first, -1);
                    //remove old pref
                    prefs.edit().remove(sortPair.first).apply();
                    switch (oldSortId) {
                        case 1:
                        case 2:
                            prefs.edit().putInt(sortPair.second, 0).apply();
                            break;
                        case 3:
                            prefs.edit().putInt(sortPair.second, 1).apply();
                            break;
                        case 4:
                            prefs.edit().putInt(sortPair.second, 2).apply();
                            break;
                        case 5:
                            prefs.edit().putInt(sortPair.second, 3).apply();
                            break;
                        case 6:
                            prefs.edit().putInt(sortPair.second, 4).apply();
                            break;
                        case 7:
                        case 8:
                            prefs.edit().putInt(sortPair.second, 5).apply();
                            break;
                        case 13:
                            prefs.edit().putInt(sortPair.second, 6).apply();
                            break;
                        case 14:
                            prefs.edit().putInt(sortPair.second, 7).apply();
                            break;
                        case 15:
                            prefs.edit().putInt(sortPair.second, 8).apply();
                            break;
                        case 16:
                            prefs.edit().putInt(sortPair.second, 9).apply();
                            break;
                        case 22:
                            prefs.edit().putInt(sortPair.second, 10).apply();
                            break;
                        default:
                            //put default if no old or corrupt value
                            prefs.edit().putInt(sortPair.second, i == 0 ? 4 : 9).apply();
                    }
                    // This copies the enableAutoTitle value into the location and calendar
                    // variants. Being inside the loop, it repeats once per pair with the same
                    // result.
                    AppPrefs.enableAutoTitleLocation.set(AppPrefs.enableAutoTitle.getValue());
                    AppPrefs.enableAutoTitleCalendar.set(AppPrefs.enableAutoTitle.getValue());
                }
                if (accountInfo != null) {
                    accountInfo.setUserInfoRefreshTime(0);
                }
            }
        }

        if (oldVersion < 1079900) {
            // Test preferences survive the upgrade only on internal builds.
            if (!AppLocator.features().isInternalBuild()) {
                LOG.debug("onAppUpgrade - removing test preferences on non-internal build", null);
                AppPrefs.clearTestPrefs();
            }
        }

        if (oldVersion < 1079910) {
            LOG.debug("onAppUpgrade - wiping all CommEngine state", null);
            CommEngineState.wipeState();
        }

        // Moves state that lived in device-wide default prefs or files into the default account,
        // and only when an account is open. Each maintenance flag is copied only when its old pref
        // is true, and the old prefs are not removed here.
        if (oldVersion < 1080000) {
            if (accountInfo != null) {
                SharedPreferences sharePrefs = Prefs.getDefaultPrefs();
                if (sharePrefs.getBoolean(AppAccountInfo.MaintenanceTask.EMPTY_TRASH.getPrefString(), false)) {
                    accountInfo.setFlag(AppAccountInfo.MaintenanceTask.EMPTY_TRASH);
                }

                if (sharePrefs.getBoolean(AppAccountInfo.MaintenanceTask.SYNC_LINKED_NOTEBOOKS.getPrefString(), false)) {
                    accountInfo.setFlag(AppAccountInfo.MaintenanceTask.SYNC_LINKED_NOTEBOOKS);
                }

                if (sharePrefs.getBoolean(AppAccountInfo.MaintenanceTask.MOVE_SNIPPET_TO_DB.getPrefString(), false)) {
                    accountInfo.setFlag(AppAccountInfo.MaintenanceTask.MOVE_SNIPPET_TO_DB);
                }

                if (sharePrefs.getBoolean(AppAccountInfo.MaintenanceTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY.getPrefString(), false)) {
                    accountInfo.setFlag(AppAccountInfo.MaintenanceTask.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
                }

                if (sharePrefs.getBoolean(AppAccountInfo.MaintenanceTask.SYNC_SAVED_SEARCHES.getPrefString(), false)) {
                    accountInfo.setFlag(AppAccountInfo.MaintenanceTask.SYNC_SAVED_SEARCHES);
                }

                if (sharePrefs.getBoolean(AppAccountInfo.MaintenanceTask.BIZ_SYNC_UPGRADE_V_583.getPrefString(), false)) {
                    accountInfo.setFlag(AppAccountInfo.MaintenanceTask.BIZ_SYNC_UPGRADE_V_583);
                }

                // The contains check leaves the account's expired time untouched when the old key
                // never existed, rather than writing the -1 default.
                if (sharePrefs.contains("PREMIUM_EXPIRED_TIME")) {
                    accountInfo.setAccountExpiredTime(sharePrefs.getLong("PREMIUM_EXPIRED_TIME", -1));
                }

                AlarmManager am = (AlarmManager)
                        context.getSystemService(Context.ALARM_SERVICE);

                Intent intentDesktopEducation = new Intent();
                intentDesktopEducation.setComponent(new ComponentName(context,
                        "com.evernote.util.UpsellUtil$DesktopEducationCardFollowup"));
                PendingIntent pendingIntentDesktopEducation = PendingIntent.getBroadcast(
                        context, 0, intentDesktopEducation, PendingIntent.FLAG_NO_CREATE);
                // Whether the old alarm existed decides the replacement: the followup job is
                // scheduled only if a pending broadcast was found and cancelled.
                if (cancelAlarm(am, pendingIntentDesktopEducation)) {
                    UpsellUtil.FollowupEmailJob.scheduleFollowupJob(account);
                }

                if (sharePrefs.contains("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT")) {
                    account.settings().desktopEducationFollowupEmailSentCount.set(
                            sharePrefs.getInt("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0));
                }

                // Unlike the keys above there is no contains check, so a missing usn_change_time
                // writes 0.
                accountInfo.setLastUsnChange(sharePrefs.getLong("usn_change_time", 0));

                // A failed move is logged, and the remaining migration steps still run.
                try {
                    String userDataPath = AppLocator.file().getRootPath()
                            + File.separator + ".usercache" + File.separator + "user.dat";
                    File oldLocation = new File(userDataPath);
                    File newFile = EvernoteSession.getUserObjectFile(accountInfo.getAccountId());
                    FileUtils2.moveFile(oldLocation, newFile);
                } catch (Exception e) {
                    LOG.error("upgradeToBoba error", e);
                }

                SharedPreferences billingPrefs = context.getSharedPreferences("billing",
                        Context.MODE_PRIVATE);
                // getAll returns every entry of the old billing file; loadAll copies it into the
                // account's billing prefs, just as copyToPreferences does for the post-it file
                // below. Neither old file is cleared here.
                Map<String, ?> billingPrefValues = billingPrefs.getAll();
                accountInfo.getAccount().billing().getBillingPref()
                        .loadAll(billingPrefValues);

                SharedPreferences postItPrefs = context.getSharedPreferences("postit",
                        Context.MODE_PRIVATE);
                Map<String, ?> values = postItPrefs.getAll();
                copyToPreferences(PostItSettingsActivity.getPrefs(account), values);

                account.tutorial().reloadTutorials();
            }
        }


        // This step has no version check, so it runs on every upgrade whenever an account is open
        // and logged in.
        if (accountInfo != null) {
            if (account.isLoggedIn()) {
                AutoBackupPrefs.getInstance().refresh();
            }
        }

        // Unlike the block at 1079530, this one restarts indexing after clearing. An old version
        // below 1079530 passes both tests, so the index is cleared twice and then rebuilt.
        if (oldVersion < 1080200) {
            //clean up search index
            if (account.isOpen()) {
                SearchIndexer.INSTANCE.clearSearchIndex(account);
                SearchIndex.clearSearchCache(account);
                SearchIndex.startSearchIndexing(account);
            }
        }

        if (oldVersion < 1080900) {
            // This covers every account, not just the default one. A failure to schedule for one
            // account is logged, and the loop moves on to the next.
            Iterator<AbstractAccount> accountIterator = TextHelpers.accountIterator();
            while(accountIterator.hasNext()) {
                AbstractAccount acct = accountIterator.next();
                if (AppLocator.features().isEnabledForAccount(Features.Feature.WORKSPACES, acct)) {
                    try {
                        SQLiteDatabase db = acct.getDatabase().getWritableDatabase();
                        WorkspaceBackfill.Companion.schedule(acct, db);
                        LOG.debug("onAppUpgrade(): Backfill scheduled", null);
                    } catch (Exception e) {
                        LOG.error("onAppUpgrade(): Failed to schedule backfill.", e);
                    }
                }
            }
        }

        // The threshold is inclusive, and the step runs only when isUserUnlocked returns false.
        // blockingAwait holds the calling thread until each open account's cleanup completes; an
        // IOException is logged and the next account is handled.
        if (oldVersion <= 1081210 && !ActivityRouter.isUserUnlocked()) {
            for (AbstractAccount acct : AppLocator.accountManager().getAccounts(true)) {
                if (acct.isOpen()) {
                    try {
                        new LinkedNotesCleaner().removeLinkedNotes(acct.getDatabase().getWritableDatabase()).blockingAwait();
                    } catch (IOException e) {
                        LOG.error("Couldn't clean up database", e);
                    }
                }
            }
        }
    }
}
