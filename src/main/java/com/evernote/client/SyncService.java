/*
 * Runs account syncs as a queued job-intent service. The many requestSync variants check the pause
 * flag and login state, then enqueue an intent that carries a serialized SyncOptions; onHandleWork
 * turns it into the accounts to sync and marks each in the shared PENDING/SYNCING sets under
 * SYNC_LOCK before running it through AccountSyncFunction. syncAccount downloads the account's own
 * data chunk by chunk, from the stored update count up to the server's, and then uploads dirty
 * notebooks, tags and notes. It then syncs each linked notebook through that notebook's own
 * session and connection, and posts SyncEvents along the way. The static volatile syncThread and
 * cancelRequested are shared between outside callers and the running sync: cancelCurrentSync
 * raises the flag, and the loops check it between chunks and items.
 */
package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.account.Note;
import com.evernote.account.NoteResource;
import com.evernote.account.ReminderSpec;
import com.evernote.account.SharedNotebook;
import com.evernote.account.Tag;
import com.evernote.account.User;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.render.DbSchedulers;
import com.evernote.sharing2.SyncChunk;
import com.evernote.sharing2.SyncChunkFilter;
import com.evernote.sync.query.CursorConverter;
import com.evernote.util.AppLocator;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The sync service: runs a sync of each requested account with its service, one account at a
 * time on the service's worker thread. A sync reads the account's sync state, brings the notebooks,
 * tags and notes that changed since the last sync into the database (through
 * {@link NoteSyncWriter}), uploads what changed here, and posts its progress as
 * {@link SyncEvent}s.
 */
public class SyncService extends EvernoteJobIntentService {
    static final TaggedLogger LOGGER = TaggedLogger.forClass(SyncService.class);

    /**
     * Intent extra key: requestSync stores the SyncOptions under it and onHandleWork reads it
     * back, so the value has to stay Serializable.
     */
    public static final String EXTRA_SYNC_OPTIONS = "EXTRA_SYNC_OPTIONS";
    /**
     * Intent extra key for the caller's free-text description of the request. onHandleWork does
     * not read it itself, but it passes the whole intent on to AccountSyncFunction.
     */
    public static final String EXTRA_SYNC_CONTEXT = "EXTRA_SYNC_CONTEXT";
    public static final String SEND_BLOCKED_UPDATES_ACTION = "com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION";

    /**
     * Guards {@link #PENDING_SYNC_ACCOUNTS} and {@link #SYNCING_ACCOUNTS}.
     */
    static final Object SYNC_LOCK = new Object();
    /**
     * onHandleWork adds an account here together with SYNCING_ACCOUNTS, in the same locked block.
     * isSyncInProgress therefore sees the account in either set from the moment its sync is
     * started.
     */
    static final Set<AbstractAccount> PENDING_SYNC_ACCOUNTS = new HashSet<>();
    /**
     * onHandleWork skips any account already in this set. While an account is still marked, a
     * second request does not start another sync of it.
     */
    static final Set<AbstractAccount> SYNCING_ACCOUNTS = new HashSet<>();

    /**
     * The columns of a remote (linked) notebook row that {@link #LINKED_NOTEBOOK_CONVERTER} reads.
     */
    public static final String[] LINKED_NOTEBOOK_COLUMNS = {"guid", "usn", "share_name", "user_name", "shard_id", "share_key",
            "uri", "notebook_guid", "notestore_url", "web_prefix_url", "stack", "business_id"};
    /**
     * The same array object as LINKED_NOTEBOOK_COLUMNS, used by linkedNotebooks as its query
     * projection, so a change to the columns changes both.
     */
    public static final String[] LINKED_NOTEBOOK_PROJECTION = LINKED_NOTEBOOK_COLUMNS;
    /**
     * Lets query code that works with CursorConverter read remote notebook rows with the same
     * mapping as readLinkedNotebook.
     */
    public static final CursorConverter<SharedNotebook> LINKED_NOTEBOOK_CONVERTER = new CursorConverter<SharedNotebook>() {
        @Override
        public SharedNotebook convert(@NonNull Cursor cursor) {
            return readLinkedNotebook(cursor);
        }
    };

    /**
     * The most items that one sync chunk brings.
     */
    private static final int CHUNK_SIZE = 100;

    /**
     * Set only through setPaused. While it is true, every requestSync variant returns false
     * without enqueuing, but a sync that is already queued or running goes on.
     */
    private static volatile boolean paused;
    /**
     * Set at the start of syncAccount and cleared in its finally block. While it is null,
     * cancelCurrentSync does nothing and isSyncThread returns false.
     */
    private static volatile Thread syncThread;
    /**
     * syncAccount resets this to false at its start. Once it is set, the personal and linked chunk
     * loops, the note upload loop and the linked notebook loop stop at their next check.
     */
    private static volatile boolean cancelRequested;

    /**
     * Flags set from outside through the setters below. They are volatile, so a write from any
     * thread is seen by a sync on another thread without locking.
     */
    private static volatile boolean remindersChanged;
    private static volatile boolean remindersDirty;
    private static volatile boolean timedRemindersChanged;
    private static volatile boolean reminderTimesChanged;
    private static volatile boolean reminderOrderChanged;
    private static volatile boolean reminderNotificationsDirty;
    private static volatile boolean hasReminders;
    private static volatile boolean hasTimedReminders;
    private static volatile boolean noteCountsChanged;

    /**
     * What started a sync: the user, the app, or the foreground schedule. Receivers read the
     * ordinal from the sync done event.
     */
    public enum SyncType {
        /**
         * Used by startSync(true) and by forceRefresh. Receivers compare ordinals, so new
         * constants belong at the end of the enum.
         */
        MANUAL,
        /**
         * The default type, used by the no-argument SyncOptions and by the account- and
         * session-based request variants.
         */
        BY_APP_IMP,
        FOREGROUND
    }

    /**
     * How a sync runs: for one account or all of them, started by the user or not, of which type,
     * and whether everything is synced again from the start.
     */
    public static class SyncOptions implements Serializable {
        /**
         * The account is held as a user id rather than a reference, so the options can travel as a
         * Serializable intent extra. A value of 0 stands for every account.
         */
        private final int accountId;
        public final boolean userInitiated;
        @NonNull
        public final SyncType type;
        public final boolean fullSync;

        /**
         * Defaults: not user-initiated, BY_APP_IMP, every account, and no full sync.
         */
        public SyncOptions() {
            this(false, SyncType.BY_APP_IMP);
        }

        public SyncOptions(@NonNull SyncType type) {
            this(false, type);
        }

        public SyncOptions(boolean userInitiated, @NonNull SyncType type) {
            this(null, userInitiated, type, false);
        }

        /**
         * Example: a null account gives accountId 0, getAccount then returns null, and
         * onHandleWork reads that as a request to sync every account.
         */
        public SyncOptions(@Nullable AbstractAccount account, boolean userInitiated, @NonNull SyncType type, boolean fullSync) {
            this.accountId = account == null ? 0 : AccountUtils.INSTANCE.getUserId(account);
            this.userInitiated = userInitiated;
            this.type = type;
            this.fullSync = fullSync;
        }

        @Nullable
        public AbstractAccount getAccount() {
            // The account manager is asked again on every call, so the result reflects the
            // accounts as they are then, not as they were when the options were built.
            return accountId == 0 ? null : AppLocator.accountManager().getAccountForId(accountId);
        }

        @Override
        public String toString() {
            // requestSync logs this at debug level. The account appears only as its numeric id.
            return "SyncOptions{account=" + accountId + ", userInitiated=" + userInitiated + ", type=" + type
                    + ", fullSync=" + fullSync + "}";
        }
    }

    /**
     * One run of the service for its intent: the options it syncs each account with.
     */
    static class AccountSyncFunction {
        /**
         * The service instance whose application context syncAccount uses.
         */
        final SyncService service;
        final SyncOptions syncParams;
        /**
         * The intent that started this run, kept so the tasks built in run can read it.
         */
        final Intent intent;

        AccountSyncFunction(SyncService service, SyncOptions syncParams, Intent intent) {
            this.service = service;
            this.syncParams = syncParams;
            this.intent = intent;
        }

        /**
         * Syncs the account and posts its completion, whatever the outcome.
         */
        void run(AbstractAccount account) {
            // There is no scheduler here, so Single.fromCallable runs the task on the calling
            // thread, and run returns only after the task, the fallback and the completion
            // consumer have finished. An exception from the task becomes the fallback's value and
            // never reaches onHandleWork.
            Single.fromCallable(new SyncRemovalTask(this, account))
                    .onErrorReturn(new SyncErrorFallback(this, account))
                    .subscribe(new SyncCompletionConsumer(this));
        }
    }

    /**
     * A sync requested for later (by {@link #scheduleSync}), run when its time comes.
     */
    public static class DelayedSyncJob extends Job {
        /**
         * The tag shared by scheduleSync's JobRequest and this job. Because of setUpdateCurrent, a
         * new request with this tag replaces a pending one.
         */
        public static final String TAG = "DelayedSyncJob";

        @NonNull
        @Override
        protected Result onRunJob(@NonNull Params params) {
            // Always queues the default options, which sync every account. RESCHEDULE hands the
            // job back to the job library when requestSync declined, for example while syncs are
            // paused.
            return requestSync(new SyncOptions(), TAG) ? Result.SUCCESS : Result.RESCHEDULE;
        }
    }

    // ----- requests

    /**
     * Queues a sync; with no options, every account is synced for the app. Returns false while
     * syncs are paused or when no account may sync.
     */
    public static boolean requestSync(@Nullable Context context, @Nullable SyncOptions options, @Nullable String syncContext) {
        // Checked before anything else, so a paused service does not even resolve accounts.
        if (paused) {
            LOGGER.info("requestSync - paused, not syncing: " + syncContext, null);
            return false;
        }
        // A null options value is treated as the defaults: every account, BY_APP_IMP, not
        // user-initiated.
        final SyncOptions opts = options == null ? new SyncOptions() : options;
        final AbstractAccount account = opts.getAccount();
        // A request for one account needs that account to be logged in.
        if (account != null && !account.isLoggedIn()) {
            LOGGER.info("requestSync - account not logged in: " + syncContext, null);
            return false;
        }
        // For a request covering every account, only the active or default account is checked
        // here. onHandleWork later skips each account that is not logged in.
        if (account == null && !AppLocator.accountManager().getActiveOrDefaultAccount().isLoggedIn()) {
            LOGGER.info("requestSync - no logged in account: " + syncContext, null);
            return false;
        }
        LOGGER.debug("requestSync - " + opts + " from " + syncContext, null);
        // Falls back to the application context, so callers without a Context can still ask for a
        // sync.
        Intent intent = new Intent(context == null ? Evernote.getAppContext() : context, SyncService.class);
        intent.putExtra(EXTRA_SYNC_OPTIONS, opts);
        intent.putExtra(EXTRA_SYNC_CONTEXT, syncContext);
        // Only queues the work: onHandleWork runs it later, so a true result means queued, not
        // synced.
        enqueue(SyncService.class, intent);
        return true;
    }

    public static boolean requestSync(@Nullable SyncOptions options, @Nullable String syncContext) {
        return requestSync(null, options, syncContext);
    }

    /**
     * A sync of the given account for the app.
     */
    public static boolean requestSync(@Nullable AbstractAccount account) {
        return requestSync(null, new SyncOptions(account, false, SyncType.BY_APP_IMP, false), "requestSync(account)");
    }

    public static boolean startSync(@Nullable Context context, @Nullable SyncOptions options, @Nullable String syncContext) {
        return requestSync(context, options, syncContext);
    }

    public static boolean startSync(@Nullable SyncOptions options, @Nullable String syncContext) {
        return requestSync(null, options, syncContext);
    }

    public static boolean startSync(@Nullable AbstractAccount account) {
        return requestSync(account);
    }

    /**
     * A sync of the session's account.
     */
    public static boolean startSync(@Nullable EvernoteSession session) {
        return requestSync(session == null ? null : session.getAccount());
    }

    /**
     * A sync of every account, started by the user or not.
     */
    public static boolean startSync(boolean userInitiated) {
        // Example: startSync(true) gives MANUAL with userInitiated true, and startSync(false)
        // gives BY_APP_IMP. Either way every account is synced.
        return requestSync(null, new SyncOptions(userInitiated, userInitiated ? SyncType.MANUAL : SyncType.BY_APP_IMP), "startSync");
    }

    public static boolean startSyncWithReason(@Nullable Context context, @Nullable SyncOptions options, @Nullable String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean startSyncWithOptions(@Nullable Context context, @Nullable SyncOptions options, @Nullable String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean startSyncService(@Nullable Context context, @Nullable SyncOptions options, @Nullable String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean startSyncService(@NonNull Class<?> caller, @Nullable String reason, @Nullable Context context,
                                           @Nullable SyncOptions options) {
        // The caller's class name is appended directly to the reason, with no separator, to form
        // the sync context.
        return requestSync(context, options, reason + caller.getName());
    }

    public static boolean runSync(@Nullable Context context, @Nullable SyncOptions options, @Nullable String reason) {
        return requestSync(context, options, reason);
    }

    public static boolean start(@Nullable SyncOptions options, @Nullable String reason) {
        return requestSync(null, options, reason);
    }

    /**
     * Stops the running sync, and queues a new one.
     */
    public static boolean restartSync(@Nullable Context context, @Nullable SyncOptions options, @Nullable String reason) {
        // Only raises the cancel flag, and the running sync stops at its next check. The new
        // request is queued regardless of whether that sync has ended yet.
        cancelCurrentSync();
        return requestSync(context, options, reason);
    }

    public static boolean restartSync() {
        // Null options, so the new request covers every account with the defaults.
        return restartSync(null, null, "restartSync");
    }

    /**
     * A sync of the account that is run later: now for a user's request, after a minute otherwise.
     */
    public static void scheduleSync(@Nullable AbstractAccount account, boolean now) {
        // An immediate request syncs only the given account, through requestSync(account).
        if (now) {
            requestSync(account);
            return;
        }
        // setExact fires once after about a minute. Because of setUpdateCurrent, repeated calls
        // within that minute leave a single pending DelayedSyncJob.
        new JobRequest.Builder(DelayedSyncJob.TAG)
                .setExact(TimeUnit.MINUTES.toMillis(1))
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    public static void scheduleSync(@Nullable AbstractAccount account) {
        scheduleSync(account, false);
    }

    public static void scheduleSync(boolean now) {
        scheduleSync(null, now);
    }

    /**
     * Refreshes the account's user and premium state by a sync of the account.
     */
    public static void forceRefresh(@Nullable AbstractAccount account) {
        // Marked user-initiated and MANUAL; the account may be null, which syncs every account.
        requestSync(null, new SyncOptions(account, true, SyncType.MANUAL, false), "forceRefresh");
    }

    public static void refreshUserAndPremiumInfo(@Nullable Context context, @Nullable AbstractAccount account) {
        forceRefresh(account);
    }

    public static void setPaused(boolean pause) {
        // A volatile write, so requestSync on any thread sees the new value at its next call.
        paused = pause;
    }

    public static void setSyncPaused(boolean pause) {
        setPaused(pause);
    }

    public static void cancelCurrentSync() {
        // Does nothing between syncs. A cancel raised during one sync is cleared by the next
        // syncAccount, so it cannot stop a later sync.
        if (syncThread != null) {
            cancelRequested = true;
        }
    }

    public static boolean isSyncThread() {
        // True only on the thread that is currently inside syncAccount.
        return Thread.currentThread() == syncThread;
    }

    public static boolean isSyncInProgress() {
        // Both sets are read under SYNC_LOCK, so an account being added by onHandleWork is seen
        // either in both sets or in neither.
        synchronized (SYNC_LOCK) {
            return !SYNCING_ACCOUNTS.isEmpty() || !PENDING_SYNC_ACCOUNTS.isEmpty();
        }
    }

    public static boolean isSyncInProgress(@Nullable AbstractAccount account) {
        synchronized (SYNC_LOCK) {
            // Membership uses the account's equals and hashCode. An account counts as in progress
            // while it is in either set.
            return SYNCING_ACCOUNTS.contains(account) || PENDING_SYNC_ACCOUNTS.contains(account);
        }
    }

    /**
     * Blocks until no sync is pending or running; not on the main thread.
     */
    public static void awaitSync() throws InterruptedException {
        // Waiting here would block the UI thread, so the call is refused with an exception
        // instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("awaitSync on the main thread");
        }
        while (isSyncInProgress()) {
            // Polls every 100 ms. An interrupt ends the wait by throwing InterruptedException to
            // the caller.
            Thread.sleep(100);
        }
    }

    // ----- events

    public static void postEvent(@NonNull SyncEvent event, boolean ordered) {
        // All the post aliases end here. The ordered flag is passed unchanged to the app's sync
        // event sender.
        AppLocator.syncEventSender().sendSyncEvent(event, ordered);
    }

    public static void postSyncEvent(@NonNull SyncEvent event, boolean ordered) {
        postEvent(event, ordered);
    }

    public static void enqueueSyncEvent(@NonNull SyncEvent event, boolean ordered) {
        postEvent(event, ordered);
    }

    @NonNull
    public static <T extends SyncEvent> Observable<T> observeEvents(@NonNull Class<T> eventClass) {
        // The sender's single event stream is filtered with ofType, so a subscriber sees only
        // events of the given class and its subclasses.
        return AppLocator.syncEventSender().observeSyncEvents().ofType(eventClass);
    }

    @NonNull
    public static <T extends SyncEvent> Observable<T> observe(@NonNull Class<T> eventClass) {
        return observeEvents(eventClass);
    }

    // ----- flags that a sync acts on

    public static void setRemindersChanged(boolean changed) {
        remindersChanged = changed;
    }

    public static void setRemindersDirty(boolean dirty) {
        remindersDirty = dirty;
    }

    public static void setTimedRemindersChanged(boolean changed) {
        timedRemindersChanged = changed;
    }

    public static void setReminderTimesChanged(boolean changed) {
        reminderTimesChanged = changed;
    }

    public static void setReminderOrderChanged(boolean changed) {
        reminderOrderChanged = changed;
    }

    public static void setReminderNotificationsDirty(boolean dirty) {
        reminderNotificationsDirty = dirty;
    }

    public static void setHasReminders(boolean value) {
        hasReminders = value;
    }

    public static void setHasTimedReminders(boolean value) {
        hasTimedReminders = value;
    }

    public static void setNoteCountsChanged(boolean changed) {
        noteCountsChanged = changed;
    }

    /**
     * The thumbnails were cleared: the next sync fetches them again.
     */
    public static void onThumbnailsCleared() {
        // Has the same effect as setNoteCountsChanged(true).
        noteCountsChanged = true;
    }

    // ----- the service

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The cast assumes the extra was put there by requestSync. A missing extra falls back
        // below to the defaults.
        SyncOptions options = (SyncOptions) intent.getSerializableExtra(EXTRA_SYNC_OPTIONS);
        if (options == null) {
            options = new SyncOptions();
        }
        final List<AbstractAccount> accounts = new ArrayList<>();
        // With an account set, only that account is synced; otherwise every account of the account
        // manager, logged in or not, goes into the list.
        final AbstractAccount only = options.getAccount();
        if (only != null) {
            accounts.add(only);
        } else {
            for (AbstractAccount account : AppLocator.accountManager().getAccounts()) {
                accounts.add(account);
            }
        }
        // One function object serves every account of this intent, so all of them sync with the
        // same options.
        final AccountSyncFunction function = new AccountSyncFunction(this, options, intent);
        for (AbstractAccount account : accounts) {
            // Logged-out accounts are skipped without being marked in either set.
            if (!account.isLoggedIn()) {
                continue;
            }
            // The check and the two adds happen under one lock. Two threads therefore cannot both
            // find the account free and both mark it.
            synchronized (SYNC_LOCK) {
                // An account that is already syncing is skipped, not queued again; its running
                // sync is not restarted.
                if (SYNCING_ACCOUNTS.contains(account)) {
                    continue;
                }
                PENDING_SYNC_ACCOUNTS.add(account);
                SYNCING_ACCOUNTS.add(account);
            }
            // The call is synchronous (see AccountSyncFunction.run), so the accounts of one intent
            // sync one after another.
            function.run(account);
        }
    }

    /**
     * Syncs one account: personal data, then the business, then linked notebooks; then messages
     * unless told not to. Errors end the sync of this account and post a sync error.
     */
    static void syncAccount(@NonNull SyncService service, @NonNull AbstractAccount account, @NonNull SyncOptions options,
                            boolean messages) {
        // Recorded so cancelCurrentSync and isSyncThread can tell whether, and on which thread, a
        // sync runs.
        syncThread = Thread.currentThread();
        // Cleared so that a cancel meant for an earlier sync does not stop this one.
        cancelRequested = false;
        final Context context = service.getApplicationContext();
        // Posted before the try block, so listeners see a start even when the session lookup
        // fails. That failure is followed by SyncError rather than SyncDone.
        postEvent(new SyncEvent.SyncStarted(account), false);
        // Stays null until the session hands out a connection, so the finally block releases only
        // a connection that was actually obtained.
        SyncConnection connection = null;
        try {
            final EvernoteSession session = EvernoteService.getSessionForAccount(account);
            connection = session.getSyncConnection();
            // Personal data goes first. Its returned update count is the one reported in SyncDone.
            final int usn = syncPersonal(account, options.fullSync, session, connection);
            // Linked notebooks sync with content download and upload both on, over the account's
            // own connection plus one connection per notebook.
            syncLinkedNotebooks(account, true, true, session, connection);
            // A null business session means there is no business part to sync.
            final BusinessSession business = session.getBusinessSession(context);
            if (business != null) {
                SyncConnection businessConnection = business.getSyncConnection();
                try {
                    syncBusinessSession(account, business, businessConnection, options.fullSync);
                } finally {
                    // The business connection is released in its own finally block, so it is freed
                    // even when the business sync throws; the outer finally frees the personal
                    // connection.
                    businessConnection.release();
                }
            }
            if (messages) {
                MessageSyncService.syncMessages(account);
            }
            // Reached only when every step returned. A cancelled sync still posts SyncDone, with
            // !cancelRequested false in that slot.
            postEvent(new SyncEvent.SyncDone(account, usn, !cancelRequested, options.type, System.currentTimeMillis(),
                    false, false, -1), false);
        } catch (Exception e) {
            // Any exception from any step ends this account's sync. The remaining steps are
            // skipped and no SyncDone is posted for it.
            handleSyncError(context, account, e);
        } finally {
            if (connection != null) {
                connection.release();
            }
            // Cleared last, so cancelCurrentSync becomes a no-op as soon as the connection is
            // released.
            syncThread = null;
        }
    }

    /**
     * Brings the account's own data up to the service's update count: the sync chunks after the
     * local update count (from the start on a full sync, with the full filter), each handed to the
     * writers; then uploads the notebooks, tags and notes changed here. Returns the update count
     * reached.
     */
    public static int syncPersonal(@NonNull AbstractAccount account, boolean fullSync, @NonNull BaseSession session,
                                   @NonNull SyncConnection connection) throws Exception {
        // A full sync ignores the stored count. Example: stored count 500 with fullSync true gives
        // localUsn 0, which also picks the full filter below.
        final int localUsn = fullSync ? 0 : UsnStore.getUsn(account);
        // The server count is read once. Changes made on the service while the chunks download are
        // fetched by the next sync.
        final int serverUsn = session.getSyncState(connection).getUpdateCount();
        // Any download from 0, whether a full sync or a stored count of 0, uses the full filter; a
        // resumed download uses the default one.
        final SyncChunkFilter filter = localUsn == 0 ? SyncFilterFactory.getFullSyncFilter() : SyncFilterFactory.getDefaultFilter();
        int usn = localUsn;
        // Example: local count 120 and server count 350. The chunks might end at 210, 305 and 350,
        // giving three passes, each asking for at most CHUNK_SIZE items after the current count.
        while (usn < serverUsn && !cancelRequested) {
            postEvent(new SyncEvent.ChunkStarted(account, usn, serverUsn, null, null, false), false);
            final SyncChunk chunk = connection.noteStore().getFilteredSyncChunk(session.getAuthenticationToken(), usn, CHUNK_SIZE, filter);
            // A chunk without a high count brings nothing further. Leaving the loop here keeps it
            // from asking for the same count again and again.
            if (!chunk.isSetChunkHighUSN()) {
                break;
            }
            // The chunk is written before the stored count moves. A failure inside
            // writePersonalChunk throws with the count still at the chunk's start, so the next
            // sync fetches the same chunk again.
            writePersonalChunk(account, session, connection, chunk);
            postEvent(new SyncEvent.ChunkDone(account, chunk.getChunkHighUSN(), usn, serverUsn, null, null, false), false);
            usn = chunk.getChunkHighUSN();
            // Persisted after every chunk, so a cancelled or failed sync resumes from the last
            // chunk that was fully written.
            UsnStore.setUsn(account, usn);
        }
        // Posted only when at least one chunk came down. The second argument tells whether the
        // download started from 0.
        if (usn > localUsn) {
            postEvent(new SyncEvent.MetadataDone(account, localUsn == 0), false);
        }
        // Notebooks go up before notes: a new notebook's service guid is written into the notes
        // table first, so the notes are sent under that guid.
        uploadNotebooks(account, session, connection);
        uploadTags(account, session, connection);
        // The dirty guids are collected once before the loop. A note changed during the uploads
        // waits for the next sync.
        for (String guid : dirtyGuids(account, NoteProviderUris.Notes.allNotes)) {
            // Checked before each note. Notes already uploaded stay uploaded, and the rest remain
            // dirty.
            if (cancelRequested) {
                break;
            }
            uploadNote(account, false, session, connection, guid, false);
        }
        // what the account has uploaded this period, these uploads included (the account pages show it)
        account.info().setUploadedBytes(session.getSyncState(connection).getUploaded());
        // Reads the stored count again rather than returning usn, because takeUsn may have moved
        // it during the uploads.
        return UsnStore.getUsn(account);
    }

    public static void startFullSync(boolean userInitiated, @NonNull AbstractAccount account, @NonNull BaseSession session,
                                     @NonNull SyncConnection connection) throws Exception {
        // userInitiated is not used here, and the reached count is discarded.
        syncPersonal(account, true, session, connection);
    }

    /**
     * One chunk of the account's own data: notebooks, tags and saved searches first, then the notes
     * (new ones added, known ones merged), resources that changed alone, linked notebooks, and
     * what the service expunged.
     */
    static void writePersonalChunk(@NonNull AbstractAccount account, @NonNull BaseSession session, @NonNull SyncConnection connection,
                                   @NonNull SyncChunk chunk) throws Exception {
        // The chunk's notebooks and tags are in the tables before any of its notes are written.
        writeNotebooks(account, chunk.getNotebooks());
        // Tags from the service are written as clean (dirty false).
        updatePersonalTags(account, chunk.getTags(), false);
        final android.database.sqlite.SQLiteDatabase db = account.getDatabase().getWritableDatabase();
        for (SyncChunk.SavedSearch search : chunk.getSearches()) {
            ContentValues values = new ContentValues();
            values.put("guid", search.getGuid());
            values.put("name", search.getName());
            values.put("query", search.getQuery());
            values.put("usn", search.getUpdateSequenceNum());
            values.put("dirty", false);
            // replace inserts the row or overwrites the one that clashes with it, and stores the
            // search as clean because it now matches the service.
            db.replace("saved_searches", null, values);
        }
        final List<Note> added = new ArrayList<>();
        final List<Note> changed = new ArrayList<>();
        // Each note is sorted by whether the helper store already knows its guid: unknown notes
        // are added, known ones merged.
        for (Note note : chunk.getNotes()) {
            (account.getHelperStore().exists(note.getGuid(), false) ? changed : added).add(note);
        }
        // Batched, so each writer is called at most once per chunk.
        if (!added.isEmpty()) {
            NoteSyncWriter.addNotes(account, added, session, connection, false);
        }
        if (!changed.isEmpty()) {
            NoteSyncWriter.updateNotes(account, changed, session, connection);
        }
        // Only resources whose row already exists are updated. A resource of a note the device
        // does not hold is skipped.
        for (NoteResource resource : chunk.getResources()) {
            if (exists(account, NoteProviderUris.Resources.resources, resource.getGuid())) {
                NoteSyncWriter.updateResource(account, session, connection, resource.getGuid(), resource);
            }
        }
        for (SharedNotebook linkedNotebook : chunk.getLinkedNotebooks()) {
            // sync is false: syncAccount goes on to syncLinkedNotebooks after this download, so no
            // extra request is queued.
            addLinkedNotebook(account, linkedNotebook, session, false);
        }
        for (String guid : chunk.getExpungedNotes()) {
            account.getHelperStore().expungeNoteLocally(guid);
        }
        for (String guid : chunk.getExpungedNotebooks()) {
            // The notebook's notes are expunged one by one before its row is deleted, so no note
            // is left pointing at a notebook that no longer exists.
            for (String note : guids(account, NoteProviderUris.Notes.notes, "guid", "notebook_guid=?", guid)) {
                account.getHelperStore().expungeNoteLocally(note);
            }
            db.delete("notebooks", "guid=?", new String[]{guid});
        }
        for (String guid : chunk.getExpungedTags()) {
            // Tags are expunged through the tag utility rather than by a plain row delete.
            account.getTagUtil().expungeTag(guid);
        }
        for (String guid : chunk.getExpungedSearches()) {
            db.delete("saved_searches", "guid=?", new String[]{guid});
        }
        // The emptiness check skips the revoke call for chunks that expunge no linked notebooks.
        if (!chunk.getExpungedLinkedNotebooks().isEmpty()) {
            // Revoked through ProviderUtils first; the remote notebook rows are deleted
            // afterwards.
            ProviderUtils.revokeLinkedNotebook(account, null, Evernote.getAppContext(), chunk.getExpungedLinkedNotebooks(), false);
            for (String guid : chunk.getExpungedLinkedNotebooks()) {
                db.delete("remote_notebooks", "guid=?", new String[]{guid});
            }
        }
        // NotebookUpdated is posted only when the chunk actually changed or removed notebooks.
        if (!chunk.getNotebooks().isEmpty() || !chunk.getExpungedNotebooks().isEmpty()) {
            postEvent(new SyncEvent.NotebookUpdated(account), false);
        }
    }

    /**
     * The account's notebooks as the service has them, written into the notebooks table.
     */
    public static void syncPersonalNotebooks(@NonNull AbstractAccount account, boolean fullSync, @NonNull BaseSession session,
                                             @NonNull SyncConnection connection) throws Exception {
        // Writes every notebook the service lists, then posts NotebookUpdated whether or not
        // anything changed.
        writeNotebooks(account, session.listNotebooks(connection));
        postEvent(new SyncEvent.NotebookUpdated(account), false);
    }

    private static void writeNotebooks(@NonNull AbstractAccount account, @Nullable List<com.evernote.account.ItemMeta> notebooks) {
        // A null list is treated as empty.
        if (notebooks == null) {
            return;
        }
        for (com.evernote.account.ItemMeta notebook : notebooks) {
            ContentValues values = new ContentValues();
            values.put("guid", notebook.getGuid());
            values.put("name", notebook.getName());
            values.put("stack", notebook.getStack());
            values.put("usn", notebook.getUpdateSequenceNum());
            values.put("published", notebook.isPublished());
            values.put("service_created", notebook.getServiceCreated());
            values.put("service_updated", notebook.getServiceUpdated());
            values.put("dirty", false);
            // An upsert: rows are updated by guid, and a notebook is inserted only when no row
            // matched. Columns not in values keep their values on an existing row.
            if (account.getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks, values, "guid=?",
                    new String[]{notebook.getGuid()}) == 0) {
                account.getSyncStateProvider().insert(NoteProviderUris.Notebooks.notebooks, values);
            }
            if (notebook.isDefaultNotebook()) {
                // where new notes go (the draft of a new note is made in it)
                account.getSessionInfo().setDefaultNotebookGuid(notebook.getGuid());
            }
        }
    }

    public static void syncBusinessSession(@NonNull AbstractAccount account, @NonNull BusinessSession session,
                                           @NonNull SyncConnection connection, boolean fullSync) throws Exception {
        // Only lists the business notebooks and logs how many there are; a null list counts as 0.
        final List<com.evernote.account.ItemMeta> notebooks = session.listNotebooks(connection);
        LOGGER.debug("syncBusinessSession - " + (notebooks == null ? 0 : notebooks.size()) + " business notebooks", null);
    }

    public static void syncLinkedSession(@NonNull AbstractAccount account, boolean downloadContent, boolean upload,
                                         @NonNull EvernoteSession session, @NonNull SyncConnection connection) throws Exception {
        syncLinkedNotebooks(account, downloadContent, upload, session, connection);
    }

    /**
     * The account's linked notebooks: each one's sync chunks through its own session. A notebook
     * whose share was taken away is removed from the device.
     */
    public static void syncLinkedNotebooks(@NonNull AbstractAccount account, boolean downloadContent, boolean upload,
                                           @Nullable Object noteStore, @NonNull SyncConnection connection) throws Exception {
        // The application context is used for the linked sessions, not a context passed in.
        final Context context = Evernote.getAppContext();
        final EvernoteSession session = EvernoteService.getSessionForAccount(account);
        // The list is read from the table once, before the loop. A linked notebook added during
        // this loop is synced by the next call.
        for (SharedNotebook linkedNotebook : linkedNotebooks(account)) {
            // Checked before each notebook, so notebooks already synced keep their results.
            if (cancelRequested) {
                return;
            }
            try {
                // Each linked notebook gets its own session and connection, because its chunks
                // come from the note store that holds the notebook.
                final LinkedNotebookClient client = session.getLinkedNotebookSession(context, linkedNotebook);
                final SyncConnection linkedConnection = client.getSyncConnection();
                try {
                    syncLinkedNotebook(context, account, linkedNotebook, client, linkedConnection);
                    // then the notes changed here go up through the notebook's session
                    for (String note : !upload ? Collections.<String>emptyList() : guids(account, NoteProviderUris.LinkedNotes.allLinkedNotes, "guid", "dirty=1 AND linked_notebook_guid=?",
                            linkedNotebook.getGuid())) {
                        uploadLinkedNote(account, linkedNotebook, false, client, null, linkedConnection, false, session, note, false);
                    }
                } finally {
                    // Released in a finally block, so a failing notebook does not leave its
                    // connection open.
                    linkedConnection.release();
                }
            } catch (Exception e) {
                // Only a revocation is absorbed. Any other error, including an expired token,
                // leaves this method and ends the account's whole sync.
                if (!isLinkedNotebookRevoked(e)) {
                    throw e;
                }
                LOGGER.info("syncLinkedNotebooks - access to " + linkedNotebook.getGuid() + " was revoked", null);
                // Revoked through ProviderUtils first, then the note writer drops the notebook
                // under its local notebook guid.
                ProviderUtils.revokeLinkedNotebook(account, session, context, Collections.singletonList(linkedNotebook.getGuid()), false);
                NoteSyncWriter.revokeLinkedNotebook(account, session, account.getNotebookUtil().getNotebookGuid(linkedNotebook.getGuid()));
            }
            // Posted both for a notebook that synced and for one that was revoked.
            postEvent(new SyncEvent.LinkedNotebookUpdated(account, linkedNotebook.getGuid()), false);
        }
    }

    /**
     * One linked notebook's chunks after the update count it last reached (all of them the first
     * time); the count reached is kept with the notebook's row.
     */
    private static void syncLinkedNotebook(@NonNull Context context, @NonNull AbstractAccount account, @NonNull SharedNotebook linkedNotebook,
                                           @NonNull LinkedNotebookClient client, @NonNull SyncConnection connection) throws Exception {
        final String guid = linkedNotebook.getGuid();
        // Whether the notebook belongs to the business is decided by the client's type, and the
        // result is passed on in the chunk events.
        final boolean business = client instanceof BusinessSession;
        // A negative stored count is treated as 0, which downloads the notebook from its start.
        int usn = Math.max(0, NoteSyncWriter.getLinkedUpdateCount(account, guid));
        while (!cancelRequested) {
            // usn == 0 is passed as the final flag, which is true only for the first chunk of a
            // notebook that has never been synced.
            final SyncChunk chunk = connection.noteStore().getLinkedNotebookSyncChunk(client.getAuthenticationToken(), linkedNotebook,
                    usn, CHUNK_SIZE, usn == 0);
            // A chunk without a high count means nothing more came, so the notebook is done.
            if (!chunk.isSetChunkHighUSN()) {
                return;
            }
            // The chunk's update count serves as the target here, since there is no separate
            // server count for a linked notebook.
            postEvent(new SyncEvent.ChunkStarted(account, usn, chunk.getUpdateCount(), linkedNotebook.getShareName(), guid, business), false);
            writeLinkedChunk(context, account, linkedNotebook, client, chunk);
            ContentValues values = new ContentValues();
            values.put("linked_update_count", chunk.getChunkHighUSN());
            // Stored on the notebook's row only after the chunk is written, so a failure makes the
            // next sync fetch the same chunk again.
            account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, values, "guid=?", new String[]{guid});
            postEvent(new SyncEvent.ChunkDone(account, chunk.getChunkHighUSN(), usn, chunk.getUpdateCount(), linkedNotebook.getShareName(),
                    guid, business), false);
            usn = chunk.getChunkHighUSN();
            // Example: with an update count of 80, a high count of 80 stops the loop, while a high
            // count of 40 asks for the next chunk from 40.
            if (usn >= chunk.getUpdateCount()) {
                return;
            }
        }
    }

    /**
     * One chunk of a linked notebook: the shared notebook's own guid and restrictions go on its
     * row, then its tags, its notes (a business notebook's through the business writers), resources
     * that changed alone, and the notes expunged.
     */
    private static void writeLinkedChunk(@NonNull Context context, @NonNull AbstractAccount account, @NonNull SharedNotebook linkedNotebook,
                                         @NonNull LinkedNotebookClient client, @NonNull SyncChunk chunk) throws Exception {
        final String guid = linkedNotebook.getGuid();
        // The notebooks in a linked chunk describe the shared notebook itself. Its guid, count and
        // restrictions go onto the linked notebook row.
        for (com.evernote.account.ItemMeta notebook : chunk.getNotebooks()) {
            ContentValues values = new ContentValues();
            values.put("notebook_guid", notebook.getGuid());
            values.put("notebook_usn", notebook.getUpdateSequenceNum());
            values.put("permissions", DbSchedulers.fromNotebookRestrictions(notebook.getRestrictions()));
            account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, values, "guid=?", new String[]{guid});
        }
        // The tags are stored with the linked notebook's guid, which ties them to this notebook.
        updateLinkedNotebookTags(account, chunk.getTags(), false, guid);
        // The row is read only when there are notes, because only the note writers need it.
        if (!chunk.getNotes().isEmpty()) {
            final RemoteNotebook remote;
            try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks, null, "guid=?",
                    new String[]{guid}, null)) {
                // The row is the one this notebook was read from in linkedNotebooks, so the first
                // row is taken.
                c.moveToFirst();
                remote = RemoteNotebook.FACTORY.convert(c);
            }
            // Read after the notebook loop above, so restrictions that arrived in this same chunk
            // are already in permissions.
            final com.evernote.account.Notebook restrictions = DbSchedulers.toNotebookRestrictions(remote.getPermissions());
            // Business notes go through the business writer, keyed by the notebook's guid.
            if (client instanceof BusinessSession) {
                NoteSyncWriter.updateBusinessNotes(context, account, chunk.getNotes(),
                        Collections.singletonMap(remote.getNotebookGuid(), remote), client);
            } else {
                // A missing restriction set is replaced by an empty Notebook, so the writer always
                // receives an object.
                NoteSyncWriter.updateLinkedNotes(context, account, chunk.getNotes(), guid, client,
                        restrictions == null ? new com.evernote.account.Notebook() : restrictions, linkedNotebook.getSharedNotebookGlobalId());
            }
        }
        for (NoteResource resource : chunk.getResources()) {
            // As for personal data, only resources whose linked row already exists are updated.
            if (exists(account, NoteProviderUris.LinkedResources.linkedResources, resource.getGuid())) {
                NoteSyncWriter.updateLinkedResource(account, client, resource.getGuid(), guid, resource);
            }
        }
        for (String note : chunk.getExpungedNotes()) {
            account.getHelperStore().expungeNoteLocally(note);
        }
    }

    /**
     * Sends up the notebooks made or changed here: a new one takes the guid the service gives it,
     * and its notes follow it there; each is clean with the service's update count.
     */
    static void uploadNotebooks(@NonNull AbstractAccount account, @NonNull BaseSession session, @NonNull SyncConnection connection)
            throws Exception {
        final List<com.evernote.account.ItemMeta> dirty = new ArrayList<>();
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.Notebooks.notebooks, new String[]{"guid", "name", "stack", "usn"},
                "dirty=?", new String[]{"1"}, null)) {
            // A null cursor gives an empty list.
            while (c != null && c.moveToNext()) {
                com.evernote.account.ItemMeta notebook = new com.evernote.account.ItemMeta();
                notebook.setGuid(c.getString(0));
                notebook.setName(c.getString(1));
                // The stack is optional, so a NULL column leaves it unset rather than empty.
                if (!c.isNull(2)) {
                    notebook.setStack(c.getString(2));
                }
                notebook.setUpdateSequenceNum(c.getInt(3));
                dirty.add(notebook);
            }
        }
        // All rows are read and the cursor closed before any network call is made.
        for (com.evernote.account.ItemMeta notebook : dirty) {
            final String oldGuid = notebook.getGuid();
            final com.evernote.account.ItemMeta sent;
            // A count of 0 means the service has never seen the notebook, so it is created.
            // Otherwise it is updated, and the returned count replaces the local one.
            if (notebook.getUpdateSequenceNum() == 0) {
                sent = session.createNotebook(connection, notebook);
            } else {
                notebook.setUpdateSequenceNum(connection.noteStore().updateNotebook(session.getAuthenticationToken(), notebook));
                sent = notebook;
            }
            ContentValues values = new ContentValues();
            values.put("guid", sent.getGuid());
            values.put("usn", sent.getUpdateSequenceNum());
            values.put("dirty", false);
            // Matched on the old guid, because the row still carries the local guid until this
            // update writes the service's.
            account.getSyncStateProvider().update(NoteProviderUris.Notebooks.notebooks, values, "guid=?", new String[]{oldGuid});
            // When the guid changed, notes in the notebook and the notebook utility switch to the
            // new one, so nothing is left pointing at the old guid.
            if (!oldGuid.equals(sent.getGuid())) {
                values.clear();
                values.put("notebook_guid", sent.getGuid());
                account.getDatabase().getWritableDatabase().update("notes", values, "notebook_guid=?", new String[]{oldGuid});
                account.getNotebookUtil().replaceNotebookGuid(oldGuid, sent.getGuid());
            }
            // See takeUsn: the count moves only when this upload was the service's next update.
            takeUsn(account, sent.getUpdateSequenceNum());
            // Both guids are carried, so listeners can map the old guid to the new one.
            postEvent(new SyncEvent.NotebookUploaded(account, sent.getGuid(), oldGuid), false);
        }
    }

    /**
     * Sends up the tags made or changed here: a new one takes the service's guid, with its notes'
     * links and its child tags.
     */
    static void uploadTags(@NonNull AbstractAccount account, @NonNull BaseSession session, @NonNull SyncConnection connection)
            throws Exception {
        final List<Tag> dirty = new ArrayList<>();
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.Tags.tags, new String[]{"guid", "name", "parent_guid", "usn"},
                "dirty=?", new String[]{"1"}, null)) {
            while (c != null && c.moveToNext()) {
                Tag tag = new Tag();
                tag.setGuid(c.getString(0));
                tag.setName(c.getString(1));
                if (!c.isNull(2)) {
                    tag.setParentGuid(c.getString(2));
                }
                tag.setUpdateSequenceNum(c.getInt(3));
                dirty.add(tag);
            }
        }
        // An index loop, so each TagUploaded event can report its position.
        for (int i = 0; i < dirty.size(); i++) {
            final Tag tag = dirty.get(i);
            final String oldGuid = tag.getGuid();
            final Tag sent;
            // Same rule as for notebooks: a count of 0 creates the tag, anything else updates it.
            if (tag.getUpdateSequenceNum() == 0) {
                sent = session.createTag(connection, tag);
            } else {
                tag.setUpdateSequenceNum(session.updateTag(connection, tag));
                sent = tag;
            }
            final android.database.sqlite.SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("guid", sent.getGuid());
            values.put("usn", sent.getUpdateSequenceNum());
            values.put("dirty", false);
            // The tags table is written directly rather than through the provider, keyed by the
            // old guid.
            db.update("tags_table", values, "guid=?", new String[]{oldGuid});
            if (!oldGuid.equals(sent.getGuid())) {
                values.clear();
                values.put("tag_guid", sent.getGuid());
                // Links from notes to the tag move to the new guid.
                db.update("note_tag", values, "tag_guid=?", new String[]{oldGuid});
                values.clear();
                values.put("parent_guid", sent.getGuid());
                // Child tags follow their parent's new guid.
                db.update("tags_table", values, "parent_guid=?", new String[]{oldGuid});
                // The old-to-new mapping is recorded with the note writer together with the tag's
                // count.
                NoteSyncWriter.addGuidUpdate(account, oldGuid, sent.getGuid(), sent.getUpdateSequenceNum());
            }
            takeUsn(account, sent.getUpdateSequenceNum());
            // Progress example: the third of five dirty tags posts 3 and 5.
            postEvent(new SyncEvent.TagUploaded(account, sent.getGuid(), sent.getName(), sent.getUpdateSequenceNum(), i + 1, dirty.size()), false);
        }
    }

    /**
     * An upload that the service counted as the very next update moves the local update count on,
     * so the next sync does not bring it back.
     */
    private static void takeUsn(@NonNull AbstractAccount account, int usn) throws Exception {
        // Example: stored count 500, and the upload returns 501, so 501 is stored. If it returns
        // 503 the count stays at 500, and the next sync downloads up to 503, including changes
        // made elsewhere.
        if (usn == UsnStore.getUsn(account) + 1) {
            UsnStore.setUsn(account, usn);
        }
    }

    private static boolean exists(@NonNull AbstractAccount account, @NonNull android.net.Uri uri, @Nullable String guid) {
        // A null guid gives false without a query.
        return guid != null && !guids(account, uri, "guid", "guid=?", guid).isEmpty();
    }

    @NonNull
    private static List<String> guids(@NonNull AbstractAccount account, @NonNull android.net.Uri uri, @NonNull String column,
                                      @NonNull String where, @NonNull String arg) {
        // A null cursor gives an empty list; the cursor is closed by try-with-resources.
        final List<String> guids = new ArrayList<>();
        try (Cursor c = account.getNotebookProvider().query(uri, new String[]{column}, where, new String[]{arg}, null)) {
            while (c != null && c.moveToNext()) {
                guids.add(c.getString(0));
            }
        }
        return guids;
    }

    @NonNull
    private static List<String> dirtyGuids(@NonNull AbstractAccount account, @NonNull android.net.Uri uri) {
        // Every row whose dirty column equals 1.
        return guids(account, uri, "guid", "dirty=?", "1");
    }

    @NonNull
    private static List<SharedNotebook> linkedNotebooks(@NonNull AbstractAccount account) {
        final List<SharedNotebook> result = new ArrayList<>();
        // No selection: every row of the linked notebooks table.
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.LinkedNotebooks.linkedNotebooks,
                LINKED_NOTEBOOK_PROJECTION, null, null, null)) {
            while (c != null && c.moveToNext()) {
                result.add(readLinkedNotebook(c));
            }
        }
        return result;
    }

    /**
     * Uploads a note changed here: creates it when the service does not know it yet, else
     * updates it (one trashed here goes to the service's trash); the local row then takes the
     * service's guid and update count and is clean.
     */
    public static void uploadNote(@NonNull AbstractAccount account, boolean userInitiated, @NonNull BaseSession session,
                                  @NonNull SyncConnection connection, @NonNull String guid, boolean isNew) throws Exception {
        Note note;
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.Notes.allNotes, null, "guid=?",
                new String[]{guid}, null)) {
            // A guid with no row uploads nothing, and nothing is marked clean.
            if (c == null || !c.moveToFirst()) {
                return;
            }
            note = readNote(account, c, false, true);
        }
        if (!note.isActive() && note.getUpdateSequenceNum() == 0) {
            return; // trashed before the service had it: there is no copy there to trash
        }
        // isNew forces a create even for a note that already has a count.
        final boolean created = note.getUpdateSequenceNum() == 0 || isNew;
        final Note uploaded = created
                ? session.createNote(connection, note)
                : session.updateNote(connection, note);
        // A null answer leaves the local row untouched and still dirty, so the note is picked up
        // again by the next sync.
        if (uploaded == null) {
            return;
        }
        // Matched on the old local guid, since the row still carries it until this update.
        NoteSyncWriter.updateNoteGuidsAndUsnOnly(account, guid, uploaded);
        // the note's resource rows, found by their data's hash, take the service's guids and update counts and are clean
        final java.util.Map<String, com.evernote.database.type.Resource> rows =
                NoteSyncWriter.getResourcesByHash(account, uploaded.getGuid(), false, false);
        for (NoteResource resource : uploaded.isSetResources() ? uploaded.getResources() : Collections.<NoteResource>emptyList()) {
            // The service resource's body hash, turned into hex, is the key into the rows map.
            final com.evernote.database.type.Resource row = rows.get(com.evernote.render.EvernoteStoreUtils.toHexString(resource.getData().getBodyHash()));
            if (row != null) {
                final ContentValues values = new ContentValues();
                values.put("guid", resource.getGuid());
                values.put("usn", resource.getUpdateSequenceNum());
                values.put("dirty", false);
                // The row's own local guid is appended to the URI, so the update targets that row
                // while it rewrites the row's guid.
                account.getSyncStateProvider().update(android.net.Uri.withAppendedPath(NoteProviderUris.Resources.resources, row.guid),
                        values, null, null);
            }
        }
        // Cleared under the service's guid, since that is what the row now carries.
        NoteSyncWriter.clearDirty(account, uploaded.getGuid());
        // As for notebooks and tags, the stored count moves only on a contiguous count.
        takeUsn(account, uploaded.getUpdateSequenceNum());
        // note_type 1: a new note (its listeners switch to the service's guid); 2: an update
        postEvent(new SyncEvent.NoteUploaded(account, uploaded.getGuid(), guid, note.getTitle(),
                uploaded.getUpdateSequenceNum(), -1, 1, created ? 1 : 2, null,
                note.getAttributes() == null ? null : note.getAttributes().getContentClass(), null, true, false,
                note.isActive(), note.getNotebookGuid()), false);
    }

    /**
     * Uploads a note of a linked notebook through the notebook's session.
     */
    public static void uploadLinkedNote(@NonNull AbstractAccount account, @Nullable SharedNotebook linkedNotebook,
                                        boolean userInitiated, @NonNull BaseSession linkedSession,
                                        @Nullable BaseSession notebookSession, @NonNull SyncConnection connection,
                                        boolean isBusiness, @Nullable EvernoteSession session, @NonNull String guid,
                                        boolean isNew) throws Exception {
        Note note;
        try (Cursor c = account.getNotebookProvider().query(NoteProviderUris.LinkedNotes.allLinkedNotes, null, "guid=?",
                new String[]{guid}, null)) {
            if (c == null || !c.moveToFirst()) {
                return;
            }
            note = readNote(account, c, true, true);
        }
        // A note trashed here before the service ever had it is skipped, as in uploadNote.
        if (!note.isActive() && note.getUpdateSequenceNum() == 0) {
            return;
        }
        // Uses the linked session, so the note goes to the note store that holds the notebook.
        final Note uploaded = note.getUpdateSequenceNum() == 0 || isNew
                ? linkedSession.createNote(connection, note)
                : linkedSession.updateNote(connection, note);
        if (uploaded != null) {
            // A null linked notebook passes a null notebook guid to the writer.
            NoteSyncWriter.updateLinkedNoteGuidsAndUsnOnly(account, guid,
                    linkedNotebook == null ? null : linkedNotebook.getGuid(), uploaded);
            ContentValues clean = new ContentValues();
            clean.put("dirty", false);
            // Marked clean by the service's guid, which the line above has written. The account's
            // UsnStore count is not touched here, since linked notebooks keep theirs in
            // linked_update_count.
            account.getSyncStateProvider().update(NoteProviderUris.LinkedNotes.linkedNotes, clean, "guid=?", new String[]{uploaded.getGuid()});
        }
    }

    // ----- rows to service objects

    /**
     * A note from a notes (or linked notes) row: its metadata and the attributes the row holds.
     */
    @NonNull
    public static Note readNote(@NonNull AbstractAccount account, @NonNull Cursor cursor, boolean linked,
                                boolean withContent) throws java.io.IOException {
        final Note note = new Note();
        // Every column is read by name, and a column missing from the cursor gives null, 0 or 0L
        // instead of an error.
        final String guid = string(cursor, "guid");
        note.setGuid(guid);
        note.setTitle(string(cursor, "title"));
        note.setNotebookGuid(string(cursor, "notebook_guid"));
        note.setCreated(longValue(cursor, "created"));
        note.setUpdated(longValue(cursor, "updated"));
        // Any non-zero is_active counts as active.
        note.setActive(intValue(cursor, "is_active") != 0);
        note.setUpdateSequenceNum(intValue(cursor, "usn"));
        // Only a positive value is set, so a live note is sent without a deletion time.
        final long deleted = longValue(cursor, "deleted");
        if (deleted > 0) {
            note.setDeleted(deleted);
        }
        // Text attributes are set only when their column is non-null, so the service sees them as
        // unset rather than empty.
        final ReminderSpec attributes = new ReminderSpec();
        final String author = string(cursor, "author");
        if (author != null) {
            attributes.setAuthor(author);
        }
        final String sourceUrl = string(cursor, "source_url");
        if (sourceUrl != null) {
            attributes.setSourceURL(sourceUrl);
        }
        final String contentClass = string(cursor, "content_class");
        if (contentClass != null) {
            attributes.setContentClass(contentClass);
        }
        // has() checks both that the column exists and that it is not NULL. A missing reminder
        // stays unset instead of being sent as 0.
        if (has(cursor, "task_due_date")) {
            attributes.setReminderTime(longValue(cursor, "task_due_date"));
        }
        if (has(cursor, "task_date")) {
            attributes.setReminderOrder(longValue(cursor, "task_date"));
        }
        if (has(cursor, "task_complete_date")) {
            attributes.setReminderDoneTime(longValue(cursor, "task_complete_date"));
        }
        note.setAttributes(attributes);
        // Without a guid there is nothing to join tags on and no file to read.
        if (guid != null) {
            // The linked and personal tag link tables are chosen by the linked flag.
            final List<String> tagGuids = guids(account, linked ? NoteProviderUris.LinkedNoteTags.linkedNoteTags : NoteProviderUris.NoteTags.noteTags,
                    "tag_guid", "note_guid=?", guid);
            // No tag links means tagGuids stays unset.
            if (!tagGuids.isEmpty()) {
                note.setTagGuids(tagGuids);
            }
        }
        if (withContent && guid != null) {
            final String path = account.getLinkedNoteProvider().getEnmlPath(guid, linked, false, false);
            final java.io.File file = new java.io.File(path);
            // A note without its content file keeps no content, and the upload goes ahead with
            // metadata only.
            if (file.exists()) {
                // The file's bytes are decoded as UTF-8.
                note.setContent(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
            }
            // its resources: mime, file name and data hash; the data itself of those changed here
            final List<NoteResource> resources = new ArrayList<>();
            for (com.evernote.database.type.Resource row : NoteSyncWriter.getResourcesByHash(account, guid, linked, false).values()) {
                final NoteResource resource = new NoteResource();
                resource.setGuid(row.guid);
                resource.setMime(row.mime);
                resource.setAttributes(new com.evernote.edam.type.ResourceAttributes());
                resource.getAttributes().setFileName(row.filename);
                resource.setData(new com.evernote.account.LogFile());
                resource.getData().setBodyHash(row.hash);
                // Data is read only for resources changed here or never uploaded; the others carry
                // only their hash.
                if (row.dirty || row.usn == 0) {
                    final String hash = com.evernote.render.EvernoteStoreUtils.toHexString(row.hash);
                    // The draft copy of the resource is read in preference to the stored file.
                    java.io.File data = new java.io.File(account.getLinkedNoteProvider().getDraftAwareResourcePath(guid, hash, linked, false));
                    if (!data.exists()) {
                        // Falls back to the stored file when there is no draft.
                        data = new java.io.File(account.getLinkedNoteProvider().getResourceFilePath(guid, hash, linked, false));
                    }
                    // If neither file exists, readAllBytes throws, and the exception ends the
                    // upload and with it the account's sync.
                    resource.getData().setBody(java.nio.file.Files.readAllBytes(data.toPath()));
                }
                resources.add(resource);
            }
            // Set even when empty, so a note with no resource rows is sent with an empty list.
            note.setResources(resources);
        }
        return note;
    }

    @NonNull
    public static Note createNoteFromCursor(@NonNull AbstractAccount account, @NonNull Cursor cursor, boolean linked) throws Exception {
        return readNote(account, cursor, linked, true);
    }

    /**
     * A linked notebook from a remote notebooks row (the columns of {@link #LINKED_NOTEBOOK_COLUMNS}).
     */
    @NonNull
    public static SharedNotebook readLinkedNotebook(@NonNull Cursor cursor) {
        final SharedNotebook notebook = new SharedNotebook();
        notebook.setGuid(string(cursor, "guid"));
        notebook.setUpdateSequenceNum(intValue(cursor, "usn"));
        notebook.setShareName(string(cursor, "share_name"));
        notebook.setUsername(string(cursor, "user_name"));
        notebook.setShardId(string(cursor, "shard_id"));
        notebook.setSharedNotebookGlobalId(string(cursor, "share_key"));
        notebook.setUri(string(cursor, "uri"));
        notebook.setNotebookGuid(string(cursor, "notebook_guid"));
        notebook.setNoteStoreUrl(string(cursor, "notestore_url"));
        notebook.setWebApiUrlPrefix(string(cursor, "web_prefix_url"));
        notebook.setStack(string(cursor, "stack"));
        // A missing or NULL business_id leaves the id unset, so the notebook is not taken for a
        // business one.
        if (has(cursor, "business_id")) {
            notebook.setBusinessId(intValue(cursor, "business_id"));
        }
        return notebook;
    }

    @NonNull
    public static SharedNotebook sharedNotebookFromCursor(@NonNull Cursor cursor) {
        return readLinkedNotebook(cursor);
    }

    @NonNull
    public static SharedNotebook toLinkedNotebook(@NonNull Cursor cursor) {
        return readLinkedNotebook(cursor);
    }

    @NonNull
    public static SharedNotebook linkedNotebookFromCursor(@NonNull Cursor cursor) {
        return readLinkedNotebook(cursor);
    }

    private static boolean has(Cursor c, String column) {
        final int i = c.getColumnIndex(column);
        // False both for a column absent from the cursor and for a NULL value.
        return i >= 0 && !c.isNull(i);
    }

    @Nullable
    private static String string(Cursor c, String column) {
        final int i = c.getColumnIndex(column);
        // A column absent from the cursor gives null; a NULL value gives whatever getString
        // returns.
        return i < 0 ? null : c.getString(i);
    }

    private static int intValue(Cursor c, String column) {
        final int i = c.getColumnIndex(column);
        // A missing or NULL column gives 0.
        return i < 0 || c.isNull(i) ? 0 : c.getInt(i);
    }

    private static long longValue(Cursor c, String column) {
        final int i = c.getColumnIndex(column);
        // A missing or NULL column gives 0L.
        return i < 0 || c.isNull(i) ? 0L : c.getLong(i);
    }

    // ----- errors

    /**
     * Posts the error of a sync as a sync error event.
     */
    public static void handleSyncError(@NonNull Context context, @NonNull AbstractAccount account, @NonNull Throwable e) {
        // The user id and the full exception go to the log.
        LOGGER.error("sync of account " + account.getUserId() + " failed", e);
        // Only the message and the simple class name travel in the event, not the exception
        // itself.
        postEvent(new SyncEvent.SyncError(account, e.getMessage(), e.getClass().getSimpleName()), false);
    }

    /**
     * An error about the account's authentication: true when it was handled (the token expired
     * and is dropped, so the next call signs in again).
     */
    public static boolean handleAuthError(@Nullable AbstractAccount account, @NonNull Exception e) {
        // A null account is never handled. For a recognised access error the stored token is
        // cleared.
        if (account != null && isAccessRevokedError(e)) {
            account.getSessionInfo().clearAuthToken();
            return true;
        }
        return false;
    }

    public static boolean isAccessRevokedError(@Nullable Throwable e) {
        final String message = e == null ? null : e.getMessage();
        // Matched by substrings of the message, so an exception without a message never counts.
        return message != null && (message.contains("AUTH_EXPIRED") || message.contains("PERMISSION_DENIED")
                || message.contains("INVALID_AUTH"));
    }

    public static boolean isLinkedNotebookRevoked(@Nullable Throwable e) {
        // An access error other than an expired token, that is PERMISSION_DENIED or INVALID_AUTH.
        // The first check already returns false for null, so getMessage is safe to call here.
        return isAccessRevokedError(e) && !e.getMessage().contains("AUTH_EXPIRED");
    }

    /**
     * The business of the account asks for single sign-on before it may be used.
     */
    public static boolean requiresBusinessSso(@Nullable AbstractAccount account, @Nullable Throwable e) {
        final String message = e == null ? null : e.getMessage();
        // True when the message contains the substring SSO and an account is given.
        return account != null && message != null && message.contains("SSO");
    }

    /**
     * The error state of a note or notebook is cleared once it synced.
     */
    public static void clearSyncError(@NonNull AbstractAccount account, @Nullable String guid, @Nullable String linkedNotebookGuid) {
        // A null guid clears nothing.
        if (guid == null) {
            return;
        }
        try {
            final android.database.sqlite.SQLiteDatabase db = account.getDatabase().getWritableDatabase();
            // SQL's = never matches NULL, so personal errors need IS NULL to be found.
            if (linkedNotebookGuid == null) {
                db.delete("sync_errors", "guid=? AND linked_notebook_guid IS NULL", new String[]{guid});
            } else {
                db.delete("sync_errors", "guid=? AND linked_notebook_guid=?", new String[]{guid, linkedNotebookGuid});
            }
        } catch (Exception e) {
            LOGGER.error("clearSyncError", e);
        }
    }

    public static void clearErrors(@NonNull AbstractAccount account, @Nullable String guid, @Nullable String linkedNotebookGuid) {
        clearSyncError(account, guid, linkedNotebookGuid);
    }

    // ----- tags

    public static void updatePersonalTags(@NonNull AbstractAccount account, @Nullable Collection<Tag> tags, boolean dirty) {
        // Personal tags go to the personal tags table with no linked notebook guid.
        writeTags(account, tags, dirty, null, NoteProviderUris.Tags.tags);
    }

    public static void updateBusinessTags(@NonNull AbstractAccount account, @Nullable Collection<Tag> tags, boolean dirty) {
        // Business tags share the linked tags table but get no linked notebook guid.
        writeTags(account, tags, dirty, null, NoteProviderUris.LinkedTags.linkedTags);
    }

    public static void updateLinkedNotebookTags(@NonNull AbstractAccount account, @Nullable Collection<Tag> tags, boolean dirty,
                                                @Nullable String linkedNotebookGuid) {
        writeTags(account, tags, dirty, linkedNotebookGuid, NoteProviderUris.LinkedTags.linkedTags);
    }

    private static void writeTags(AbstractAccount account, Collection<Tag> tags, boolean dirty, String linkedNotebookGuid,
                                  android.net.Uri uri) {
        // A null collection writes nothing.
        if (tags == null) {
            return;
        }
        for (Tag tag : tags) {
            ContentValues values = new ContentValues();
            values.put("guid", tag.getGuid());
            values.put("name", tag.getName());
            // A null parent makes the tag a top-level one.
            values.put("parent_guid", tag.getParentGuid());
            values.put("usn", tag.getUpdateSequenceNum());
            values.put("dirty", dirty);
            // Set only when given, so an existing row's value is left as it was when none is
            // passed.
            if (linkedNotebookGuid != null) {
                values.put("linked_notebook_guid", linkedNotebookGuid);
            }
            // An upsert by guid: the tag is inserted only when no row matched.
            if (account.getSyncStateProvider().update(uri, values, "guid=?", new String[]{tag.getGuid()}) == 0) {
                account.getSyncStateProvider().insert(uri, values);
            }
        }
    }

    public static boolean isTagSynced(@NonNull AbstractAccount account, @NonNull String tagGuid, @Nullable String linkedNotebookGuid) {
        // Linked tags are looked up whenever a linked notebook guid is given.
        final android.net.Uri uri = linkedNotebookGuid == null ? NoteProviderUris.Tags.tags : NoteProviderUris.LinkedTags.linkedTags;
        try (Cursor c = account.getNotebookProvider().query(uri, new String[]{"usn"}, "guid=?", new String[]{tagGuid}, null)) {
            // Synced means a stored count above 0. A missing row gives false.
            return c != null && c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    public static boolean hasPendingLocalTag(@NonNull AbstractAccount account, @NonNull String tagGuid, @Nullable String linkedNotebookGuid) {
        final android.net.Uri uri = linkedNotebookGuid == null ? NoteProviderUris.Tags.tags : NoteProviderUris.LinkedTags.linkedTags;
        try (Cursor c = account.getNotebookProvider().query(uri, new String[]{"dirty"}, "guid=?", new String[]{tagGuid}, null)) {
            // Pending means a dirty value above 0. A missing row gives false.
            return c != null && c.moveToFirst() && c.getInt(0) > 0;
        }
    }

    // ----- linked notebooks

    /**
     * Joins a notebook of the account's business: its remote notebook row is written and synced.
     */
    public static void addBusinessNotebook(@NonNull AbstractAccount account, @NonNull SharedNotebook linkedNotebook,
                                           @Nullable BaseSession session, boolean sync) {
        addLinkedNotebook(account, linkedNotebook, session, sync);
    }

    public static void addLinkedNotebook(@NonNull AbstractAccount account, @NonNull SharedNotebook linkedNotebook,
                                         @Nullable BaseSession session, boolean sync) {
        ContentValues values = new ContentValues();
        values.put("guid", linkedNotebook.getGuid());
        values.put("usn", linkedNotebook.getUpdateSequenceNum());
        values.put("share_name", linkedNotebook.getShareName());
        values.put("user_name", linkedNotebook.getUsername());
        values.put("shard_id", linkedNotebook.getShardId());
        values.put("share_key", linkedNotebook.getSharedNotebookGlobalId());
        values.put("uri", linkedNotebook.getUri());
        values.put("notestore_url", linkedNotebook.getNoteStoreUrl());
        values.put("web_prefix_url", linkedNotebook.getWebApiUrlPrefix());
        values.put("stack", linkedNotebook.getStack());
        // business_id is written only when the notebook has one, so a plain linked notebook keeps
        // its column empty.
        if (linkedNotebook.isSetBusinessId()) {
            values.put("business_id", linkedNotebook.getBusinessId());
        }
        // An upsert by guid. notebook_guid is not written here; writeLinkedChunk fills it from the
        // notebook's first chunk.
        if (account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, values, "guid=?",
                new String[]{linkedNotebook.getGuid()}) == 0) {
            account.getSyncStateProvider().insert(NoteProviderUris.LinkedNotebooks.linkedNotebooks, values);
        }
        // Posted for every write, whether the row was inserted or updated.
        postEvent(new SyncEvent.LinkedNotebookAdded(account), false);
        if (sync) {
            // With sync true, the account is synced at once through requestSync.
            requestSync(account);
        }
    }

    /**
     * Joins a linked notebook that syncs as [syncMode] says (ALL keeps its notes offline, META
     * their metadata), then syncs.
     */
    public static void addLinkedNotebook(@NonNull AbstractAccount account, @NonNull SharedNotebook linkedNotebook,
                                         @Nullable BaseSession session, @NonNull com.evernote.android.room.notebook.NotebookPrivilege syncMode) {
        // The row is written without its own sync request, so only the single request below runs,
        // after sync_mode is set.
        addLinkedNotebook(account, linkedNotebook, session, false);
        ContentValues values = new ContentValues();
        // The mode is stored as the privilege's value.
        values.put("sync_mode", syncMode.getValue());
        account.getSyncStateProvider().update(NoteProviderUris.LinkedNotebooks.linkedNotebooks, values, "guid=?",
                new String[]{linkedNotebook.getGuid()});
        requestSync(account);
    }

    /**
     * The name that a linked notebook shows for its owner: the contact's name, else the owner's
     * user name.
     */
    @Nullable
    public static String getNotebookContact(@Nullable com.evernote.account.ItemMeta notebook, @Nullable String fallback) {
        // Without a notebook or a contact, the given fallback is returned.
        if (notebook != null && notebook.getContact() != null) {
            User contact = notebook.getContact();
            // An empty or null contact name falls back to the contact's user name.
            return !TextUtils.isEmpty(contact.getName()) ? contact.getName() : contact.getUsername();
        }
        return fallback;
    }

    @Nullable
    public static String joinerNameFor(@Nullable User user, @Nullable String username) {
        // An empty or null user name falls back to the given user name.
        if (user != null && !TextUtils.isEmpty(user.getName())) {
            return user.getName();
        }
        return username;
    }

    // ----- user

    /**
     * Fetches the session's user again and stores it in the account.
     */
    public static void refreshUser(@Nullable EvernoteSession session) throws Exception {
        // A null session does nothing.
        if (session == null) {
            return;
        }
        // The network call runs on the caller's thread and may throw to the caller.
        User user = session.refreshUser();
        saveUserInfo(session, Evernote.getAppContext(), user, null);
    }

    public static void saveUserInfo(@NonNull EvernoteSession session, @NonNull Context context, @Nullable User user,
                                    @Nullable AppAccountInfo info) {
        // Without info, the account's own session info is used.
        session.userInfoUpdated(user, info != null ? info : session.getAccount().getSessionInfo());
    }

    public static void releaseClient(@Nullable EvernoteSession session) {
        if (session != null) {
            // A null session does nothing.
            session.expireAuthToken();
        }
    }

    /**
     * Stores a note's thumbnail as fetched; false when there was none.
     */
    public static boolean saveThumbnail(@NonNull AbstractAccount account, @NonNull String noteGuid, boolean isLinked, int usn,
                                        @Nullable Object info) {
        // No info means nothing is written and the result is false.
        if (info == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("note_guid", noteGuid);
        values.put("usn", usn);
        // Only updates an existing snippets row, and returns false when no row matched the note.
        return account.getSyncStateProvider().update(NoteProviderUris.Snippets.snippets, values, "note_guid=?",
                new String[]{noteGuid}) > 0;
    }

    // ----- help pages

    @NonNull
    public static String getBannerUrl() {
        // Built from the current account's service URL with a fixed path appended.
        return AppLocator.accountManager().getAccount().getSessionInfo().getServiceUrl() + "/banner";
    }

    @NonNull
    public static String getUnsyncedNotesHelpUrl() {
        return AppLocator.accountManager().getAccount().getSessionInfo().getServiceUrl() + "/unsynced-notes";
    }

    /**
     * Syncs one remote notebook of the account.
     */
    void syncNotebook(@NonNull Context context, @NonNull AbstractAccount account, @NonNull EvernoteSession session,
                      @NonNull String guid, boolean downloadContent) throws Exception {
        // The account's connection is released in the outer finally block, whether or not a
        // notebook matched.
        SyncConnection connection = session.getSyncConnection();
        try {
            for (SharedNotebook linkedNotebook : linkedNotebooks(account)) {
                // The whole table is scanned and only the row with the given guid is synced; an
                // unknown guid syncs nothing.
                if (!guid.equals(linkedNotebook.getGuid())) {
                    continue;
                }
                final LinkedNotebookClient client = session.getLinkedNotebookSession(context, linkedNotebook);
                final SyncConnection linkedConnection = client.getSyncConnection();
                try {
                    // Unlike syncLinkedNotebooks, this path neither uploads dirty notes nor
                    // handles revocation, so any error reaches the caller.
                    syncLinkedNotebook(context, account, linkedNotebook, client, linkedConnection);
                } finally {
                    linkedConnection.release();
                }
                postEvent(new SyncEvent.LinkedNotebookUpdated(account, linkedNotebook.getGuid()), false);
            }
        } finally {
            connection.release();
        }
    }

    @NonNull
    static Set<AbstractAccount> syncingAccounts() {
        // The copy is made under the lock and wrapped unmodifiable. Later changes to the set are
        // not reflected in it.
        synchronized (SYNC_LOCK) {
            return Collections.unmodifiableSet(new HashSet<>(SYNCING_ACCOUNTS));
        }
    }
}
