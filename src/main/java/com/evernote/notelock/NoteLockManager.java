/*
 * Coordinates note editing locks with the server for one account and keeps the local picture of
 * which notes this client holds locked. Status, acquire and release requests go through a
 * single-thread executor that keeps only the newest pending request plus any pending releases.
 * invokeInternal makes the server call with the token picked by fetchAuthToken, updates the
 * locked-guid set, and builds a SyncResult with holder name, USN, dirty flag and, for async status
 * calls, viewer avatars from loadViewerAvatars. Server errors become LockErrorCode values, and a
 * shared or business note gets one retry after its expired token is dropped. updateLocalNote and
 * updateServerNote pull or push note contents on their own serial executors, merging the server
 * copy and new tags when USNs differ or conflict.
 */
package com.evernote.notelock;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncConnection;
import com.evernote.client.SyncService;
import com.evernote.client.UserProfileCache;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.edam.error.AppFeedbackInfo;
import com.evernote.edam.error.ContentDecodeException;
import com.evernote.edam.error.EdamErrorCode;
import com.evernote.edam.error.EdamNotFoundException;
import com.evernote.sharing2.NoteLockStatus;
import com.evernote.sharing2.NoteStoreClient;
import com.evernote.account.Contact;
import com.evernote.account.Note;
import com.evernote.account.Notebook;
import com.evernote.account.Tag;
import com.evernote.thrift.TException;
import com.evernote.ui.AvatarHelper;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.helper.NotePermissions;
import com.evernote.ui.helper.Permissions;
import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class NoteLockManager {

    /**
     * Used by the static helpers and by both manager implementations; the simple class name serves
     * as both the logger name and the tag value.
     */
    protected static final TaggedLogger log = TextHelpers.createLogger(NoteLockManager.class.getSimpleName(), "tag", NoteLockManager.class.getSimpleName(), null);

    /**
     * Selects the server call and session in invokeInternal and fetchAuthToken; UPDATE_NOTE is
     * only used to pick the update session and to label updateLocalNote failures, and
     * fetchLockStatus rejects it.
     */
    public enum LockOperation {
        GET_LOCK_STATUS,
        GET_LOCK_STATUS_SYNC,
        ACQUIRE_LOCK,
        RELEASE_LOCK,
        UPDATE_NOTE
    }

    /**
     * SUCCESS is not set anywhere in this class; invokeInternal derives the error codes from the
     * exception type and, for AppFeedbackInfo, from its error code and parameter.
     */
    public enum LockErrorCode {
        SUCCESS,
        ERROR,
        ERROR_PERMISSION,
        ERROR_NOT_FOUND,
        ERROR_ALREADY_LOCKED,
        ERROR_EDAM,
        ERROR_EDAM_USER_AUTH
    }

    /**
     * Invoked on the executor thread that ran the request, with either a built result or
     * SyncResult.ofError; the synchronous status call never uses it.
     */
    public interface LockCallback {
        void onResult(SyncResult result);
    }

    /**
     * Asynchronous; a pending status or acquire request that has not started yet is discarded when
     * a newer request arrives.
     */
    public abstract void getLockStatus(String noteGuid, boolean isSharedNote, boolean isBus, LockCallback callback);

    /**
     * Blocks on the server call and returns the result directly, or null on any failure.
     */
    public abstract SyncResult getLockStatusSync(String noteGuid, boolean isSharedNote, boolean isBus);

    public abstract void acquireLock(String noteGuid, boolean isSharedNote, boolean isBus, LockCallback callback);

    public abstract void releaseLock(String noteGuid, boolean isSharedNote, boolean isBus, LockCallback callback);

    /**
     * Reflects only the local set updated by acquire, release and status results; it does not ask
     * the server.
     */
    public abstract boolean isLocked(String noteGuid);

    /**
     * Removes the per-note entry and reports its count, with 1 when no entry exists.
     */
    public abstract int removeLockCount(String noteGuid);

    public abstract void updateLocalNote(String noteGuid, boolean isSharedNote, String linkedNotebookGuid, Notebook notebook, boolean isBus, LockCallback callback);

    /**
     * Pushes local changes in the background, with no callback; with releaseLockWhenDone the lock
     * is also released on the server and dropped locally afterwards.
     */
    public abstract void updateServerNote(String noteGuid, boolean isSharedNote, boolean isBus, boolean releaseLockWhenDone, String linkedNotebookGuid, Notebook notebook);

    // Used when the account isn't open
    private static final NoteLockManager noOpManager = new NoteLockManager() {
        // Each override only logs a warning: async methods never invoke their callback,
        // getLockStatusSync returns null, isLocked false and removeLockCount 0.
        @Override
        public void acquireLock(String noteGuid, boolean isSharedNote, boolean isBus, LockCallback callback) {
            log.w("Called on no-op note lock manager", null);
        }

        @Override
        public SyncResult getLockStatusSync(String noteGuid, boolean isSharedNote, boolean isBus) {
            log.w("Called on no-op note lock manager", null);
            return null;
        }

        @Override
        public void getLockStatus(String noteGuid, boolean isSharedNote, boolean isBus, LockCallback callback) {
            log.w("Called on no-op note lock manager", null);
        }

        @Override
        public boolean isLocked(String noteGuid) {
            log.w("Called on no-op note lock manager", null);
            return false;
        }

        @Override
        public void releaseLock(String noteGuid, boolean isSharedNote, boolean isBus, LockCallback callback) {
            log.w("Called on no-op note lock manager", null);
        }

        @Override
        public int removeLockCount(String noteGuid) {
            log.w("Called on no-op note lock manager", null);
            return 0;
        }

        @Override
        public void updateLocalNote(String noteGuid, boolean isShared, String linkedNbGuid, Notebook linkedNotebook, boolean isBiz, LockCallback callback) {
            log.w("Called on no-op note lock manager", null);
        }

        @Override
        public void updateServerNote(String noteGuid, boolean isSharedNote, boolean linked, boolean releaseLock, String linkedNbGuid, Notebook linkedNotebook) {
            log.w("Called on no-op note lock manager", null);
        }
    };

    /**
     * At most one thread with a ten-slot queue, so tasks run one at a time in submission order;
     * with the thread busy and ten tasks waiting, submit throws RejectedExecutionException under
     * the default abort policy.
     */
    static ExecutorService newSerialExecutor(String threadNameSuffix) {
        return newThreadPool(threadNameSuffix, new ArrayBlockingQueue(10));
    }

    /**
     * Core size 0 means no thread is kept while idle: one is started for queued work and exits
     * after 60 idle seconds.
     */
    private static ExecutorService newThreadPool(String suffix, BlockingQueue<Runnable> queue) {
        return new ThreadPoolExecutor(0, 1, 60, TimeUnit.SECONDS,
                queue, new NamedThreadFactory(TextHelpers.concatTwo("NoteLockManager-", suffix)));
    }

    /**
     * Returns a NoteLockManager that does nothing when the account isn't open.
     * @param account account to return a NLM for
     * @return the no-op manager if account isn't open, else a {@link LocalNoteLockManager}
     */
    public static NoteLockManager forAccount(@NonNull AbstractAccount account) {
        // Each call for an open account builds a new LocalNoteLockManager with its own executors
        // and lock set, so instances share no lock state.
        return account.isOpen() ? new LocalNoteLockManager(account) : noOpManager;
    }

    /**
     * Lock state (lockEntries, lockedGuids) is guarded by this object's monitor; every public
     * method is synchronized and the background tasks lock the same object before touching that
     * state.
     */
    static final class LocalNoteLockManager extends NoteLockManager {

        /**
         * Keyed by note guid; read by removeLockCount and RefreshTask and cleared by
         * updateServerNote when it releases a lock.
         */
        final HashMap<String, LockEntry> lockEntries = new HashMap<>();
        /**
         * Guids this client believes it holds the lock for; added on a successful acquire, removed
         * on release or when a status shows another holder.
         */
        final HashSet<String> lockedGuids = new HashSet<>();
        final StringBuilder tokenBuilder = new StringBuilder();
        private final ExecutorService singleExecutor;
        final ScheduledThreadPoolExecutor bgAcquireExecutor;
        private final ExecutorService syncExecutor;
        private final ExecutorService serverUpdateExecutor;
        private final ExecutorService localUpdateExecutor;
        /**
         * Kept as a field so runAsync can inspect and prune the waiting tasks of singleExecutor.
         */
        private final ArrayBlockingQueue<Runnable> singleQueue;
        /**
         * Futures of submitted releases, used by runAsync to tell queued releases apart from other
         * queued tasks.
         */
        private final HashSet<Future<?>> pendingReleases = new HashSet<>();
        final Runnable refreshTask;

        protected final AbstractAccount account;

        LocalNoteLockManager(AbstractAccount account) {
            this.bgAcquireExecutor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory("bgAcquire"));
            // The queue is created first and handed to newThreadPool, so singleQueue is the very
            // queue singleExecutor draws from.
            this.singleQueue = new ArrayBlockingQueue(10);
            this.singleExecutor = NoteLockManager.newThreadPool("single", this.singleQueue);
            this.syncExecutor = NoteLockManager.newSerialExecutor("syncUser");
            this.serverUpdateExecutor = NoteLockManager.newSerialExecutor("updateServerNote");
            this.localUpdateExecutor = NoteLockManager.newSerialExecutor("updateLocalNote");
            this.refreshTask = new RefreshTask(this);
            this.account = account;
        }

        /**
         * Only called from the synchronized acquireLock, getLockStatus and releaseLock, so
         * pendingReleases and the queue pruning run under the manager's monitor.
         */
        private void runAsync(final NoteLockManager.LockOperation op, final String noteGuid, final boolean isSharedNote, final boolean isBusiness, final NoteLockManager.LockCallback callback) {
            // Dropping queued but unstarted operations means a newer request replaces older
            // pending ones; only the running task, queued lock releases and this one survive. The
            // queue holds at most 10 tasks.
            Iterator<Future<?>> done = this.pendingReleases.iterator();
            // Finished futures are dropped first, so pendingReleases keeps only releases still
            // waiting or running.
            while (done.hasNext()) {
                if (done.next().isDone()) {
                    done.remove();
                }
            }
            // submit puts its FutureTask into the queue and returns that same object, which is why
            // a queued entry can be matched against the stored futures; a discarded status or
            // acquire task never runs and its callback is never called.
            Iterator<Runnable> queued = this.singleQueue.iterator();
            while (queued.hasNext()) {
                if (!this.pendingReleases.contains(queued.next())) {
                    queued.remove();
                }
            }
            // After pruning, the queue holds only releases, so this submit is rejected only when
            // ten releases are already waiting behind a running task.
            Future<?> task = this.singleExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    LocalNoteLockManager.this.invokeInternal(op, noteGuid, isSharedNote, isBusiness, callback);
                }
            });
            // Only releases are remembered, so a later request can never discard a release that is
            // still waiting.
            if (op == NoteLockManager.LockOperation.RELEASE_LOCK) {
                this.pendingReleases.add(task);
            }
        }

        /**
         * Runs one server lock operation and reports it: the SYNC operation returns its result,
         * the others deliver success or a mapped error code through callback and return null.
         */
        private SyncResult invokeInternal(final NoteLockManager.LockOperation op, final String noteGuid, final boolean isSharedNote, final boolean isProNote, final NoteLockManager.LockCallback callback) {
            NoteStoreClient handle = null;
            boolean retry = true;
            int attempt = 0;
            // Normally a single pass; only the expired-token branch sets retry, and only while
            // attempt is 1, so there are at most two passes.
            while (retry) {
                attempt++;
                retry = false;
                try {
                    log.d("lock:" + op + " guid = " + noteGuid, null);
                    StringBuilder token = new StringBuilder();
                    // A fresh builder each pass means a retry reads the token of the session whose
                    // expired token was just dropped.
                    handle = NoteLockManager.fetchAuthToken(this.account, noteGuid, token, op);
                    if (handle != null) {
                        log.d("lock:calling " + op, null);
                        // Test-only preference that delays an acquire by five seconds; an
                        // interrupt during the sleep is ignored.
                        if (AppPrefs.TestPrefs.delayNoteLockAcquisition.value() && op == NoteLockManager.LockOperation.ACQUIRE_LOCK) {
                            try {
                                Thread.sleep(5000);
                            } catch (Throwable tt2) {
                            }
                        }
                        NoteLockStatus status = fetchLockStatus(op, noteGuid, handle, token.toString());
                        log.d("lock:" + op + " success", null);
                        HashMap<Integer, Avatar> avatarHashMap = null;
                        // The synchronous status path returns here, so it loads no avatars, leaves
                        // lockedGuids unchanged and calls no callback.
                        if (op == NoteLockManager.LockOperation.GET_LOCK_STATUS_SYNC) {
                            SyncResult buildResult = buildResult(op, status, noteGuid, isSharedNote, isProNote);
                            if (handle != null) {
                                try {
                                    EvernoteStoreUtils.closeQuietly(handle);
                                } catch (Throwable tt) {
                                    log.e(tt, null);
                                }
                            }
                            return buildResult;
                        }
                        NoteLockManager.log.d("getting viewer information for view presence", null);
                        // With no viewers the map stays null and the result carries no avatars.
                        if (status.getViewingUserIds() != null && !status.getViewingUserIds().isEmpty()) {
                            avatarHashMap = NoteLockManager.loadViewerAvatars(status, this.account);
                        }
                        try {
                            if (op == NoteLockManager.LockOperation.ACQUIRE_LOCK) {
                                // Synchronized because this runs on an executor thread while the
                                // public methods hold the same monitor.
                                synchronized (this) {
                                    this.lockedGuids.add(noteGuid);
                                }
                            } else if (op == NoteLockManager.LockOperation.RELEASE_LOCK) {
                                unmarkLocked(noteGuid);
                            } else if (op == NoteLockManager.LockOperation.GET_LOCK_STATUS) {
                                // A status that shows the current user as holder leaves the set
                                // unchanged; another holder or no holder unmarks the note, e.g.
                                // holder 17 with current user 42 unmarks it.
                                if (status.isSetLockHolderUserId()) {
                                    int lockHolderUserId = status.getLockHolderUserId();
                                    // If the user id lookup fails the value stays 0, so any
                                    // nonzero holder counts as someone else.
                                    int currentUserId = 0;
                                    try {
                                        currentUserId = this.account.getUserId();
                                    } catch (Exception e) {
                                        log.e(e, null);
                                    }
                                    if (currentUserId != lockHolderUserId) {
                                        unmarkLocked(noteGuid);
                                    }
                                } else {
                                    unmarkLocked(noteGuid);
                                }
                            }
                            // Failures from here on, including a throwing callback, are only
                            // logged and never reported to the callback as an error.
                            SyncResult syncResult = buildResult(op, status, noteGuid, isSharedNote, isProNote);
                            if (callback != null) {
                                if (AppPrefs.TestPrefs.testFakeViewPresence.value()) {
                                    syncResult.avatars = AvatarHelper.buildAvatarMap();
                                } else {
                                    syncResult.avatars = avatarHashMap;
                                }
                                callback.onResult(syncResult);
                            }
                        } catch (Throwable tt3) {
                            log.e(tt3, null);
                        }
                        // Closes the handle on the success path; the error paths close it in their
                        // finally blocks.
                        if (handle != null) {
                            try {
                                EvernoteStoreUtils.closeQuietly(handle);
                            } catch (Throwable ty) {
                                log.e(ty, null);
                            }
                        }
                    } else {
                        // A null handle means fetchAuthToken found no session or failed, and this
                        // exception falls through to the final catch, reporting ERROR.
                        throw new IllegalStateException("user does not have access to " + op + " for " + noteGuid);
                    }
                } catch (AppFeedbackInfo e2) {
                    try {
                        log.e("lock: " + op + ":fail code = " + e2.getErrorCode(), e2);
                        try {
                            EdamErrorCode errorCode = e2.getErrorCode();
                            boolean permissionDenied = false;
                            boolean alreadyLocked = false;
                            boolean userAuthError = false;
                            // PERMISSION_DENIED with parameter "lock" means another user holds the
                            // lock; any other parameter is a plain permission error.
                            if (errorCode == EdamErrorCode.PERMISSION_DENIED) {
                                if ("lock".equalsIgnoreCase(e2.getParameter())) {
                                    alreadyLocked = true;
                                } else {
                                    permissionDenied = true;
                                }
                            } else if (errorCode == EdamErrorCode.INVALID_AUTH || errorCode == EdamErrorCode.AUTH_EXPIRED) {
                                // Personal notes report a user auth error without retry; shared or
                                // business notes retry once after their token is expired, and a
                                // second auth failure, or a failed expiry, falls through to
                                // ERROR_EDAM.
                                if (!isSharedNote && !isProNote) {
                                    userAuthError = true;
                                } else if (attempt == 1 && handleExpiredAuthToken(noteGuid, isSharedNote, isProNote)) {
                                    // the expired token was dropped, so try once more with a fresh one
                                    retry = true;
                                    continue;
                                }
                            } else if (op == NoteLockManager.LockOperation.ACQUIRE_LOCK && errorCode == EdamErrorCode.UNSUPPORTED_OPERATION
                                    && TextUtils.equals(e2.getParameter(), "noteNotShared")) {
                                log.w("invokeInternal()::attempted to acquire a lock on a non-shared note:" + noteGuid + " ignoring", null);
                                return null;
                            }
                            // At most one flag can be true, and with none set the code is
                            // ERROR_EDAM, which covers every other error code.
                            notifyCallback(op, permissionDenied ? LockErrorCode.ERROR_PERMISSION : alreadyLocked ? LockErrorCode.ERROR_ALREADY_LOCKED : userAuthError ? LockErrorCode.ERROR_EDAM_USER_AUTH : LockErrorCode.ERROR_EDAM, e2, callback);
                        } catch (Throwable tt7) {
                            log.e("lock:fail", tt7);
                        }
                    } finally {
                        // This finally also runs on the retry continue above, so the handle of the
                        // failed attempt is closed before the next pass opens a new one.
                        if (handle != null) {
                            try {
                                EvernoteStoreUtils.closeQuietly(handle);
                            } catch (Throwable tt8) {
                                log.e(tt8, null);
                            }
                        }
                    }
                } catch (EdamNotFoundException in) {
                    try {
                        log.e("lock: " + op + ":fail", in);
                        notifyCallback(op, LockErrorCode.ERROR_NOT_FOUND, in, callback);
                    } finally {
                        if (handle != null) {
                            try {
                                EvernoteStoreUtils.closeQuietly(handle);
                            } catch (Throwable tt9) {
                                log.e(tt9, null);
                            }
                        }
                    }
                } catch (Throwable tt5) {
                    try {
                        log.e("lock: " + op + ":fail", tt5);
                        notifyCallback(op, LockErrorCode.ERROR, tt5, callback);
                    } finally {
                        if (handle != null) {
                            try {
                                EvernoteStoreUtils.closeQuietly(handle);
                            } catch (Throwable tt6) {
                                log.e(tt6, null);
                            }
                        }
                    }
                }
            }
            // Reached after any async success and after every reported failure.
            return null;
        }

        /**
         * Wraps the error in a SyncResult for the operation; an exception thrown by the callback
         * is logged and swallowed so it cannot escape the worker thread.
         */
        private void notifyCallback(NoteLockManager.LockOperation op, NoteLockManager.LockErrorCode err, Throwable error, NoteLockManager.LockCallback callback) {
            if (callback != null) {
                try {
                    callback.onResult(SyncResult.ofError(op, err, error));
                    return;
                } catch (Throwable t) {
                    log.e("Failed to invoke callback", t);
                    return;
                }
            }
            return;
        }

        /**
         * Synchronized so removals from the worker thread cannot interleave with isLocked or the
         * other synchronized methods.
         */
        private synchronized void unmarkLocked(String noteGuid) {
            this.lockedGuids.remove(noteGuid);
        }

        /**
         * Both status operations use the read call; UPDATE_NOTE and any other value throw
         * IllegalArgumentException, which invokeInternal reports as ERROR.
         */
        private NoteLockStatus fetchLockStatus(NoteLockManager.LockOperation op, String noteGuid, NoteStoreClient handle, String token) throws AppFeedbackInfo, EdamNotFoundException, ContentDecodeException, TException {
            NoteLockStatus status;
            switch (op) {
                case GET_LOCK_STATUS:
                case GET_LOCK_STATUS_SYNC:
                    status = handle.getNoteLockStatus(token, noteGuid);
                    break;
                case ACQUIRE_LOCK:
                    status = handle.acquireNoteLock(token, noteGuid);
                    break;
                case RELEASE_LOCK:
                    status = handle.releaseNoteLock(token, noteGuid);
                    break;
                default:
                    throw new IllegalArgumentException("getNoteLockStatus - unsupported operation " + op);
            }
            return status;
        }

        /**
         * Appends to guidsToRefresh each non-empty server tag guid missing from the locally stored
         * list and returns whether there was any, e.g. server [a, b] with local [b, c] adds a and
         * returns true, while server [b] with local [b, c] returns false.
         */
        static boolean collectTagChanges(LocalNoteLockManager noteLockManager, Note sharedNote, String ownerUid, boolean isBusinessNote, List<String> guidsToRefresh) {
            List<String> serverTags = sharedNote.getTagGuids();
            List<String> curTags = noteLockManager.account.getHelperStore().getTagGuidsForNote(ownerUid, isBusinessNote);
            // Ends up holding the non-empty server tag guids with no match in the local list, so
            // its size decides the return value.
            HashSet<String> removed = new HashSet();
            if (serverTags != null) {
                for (String guid : serverTags) {
                    if (!TextUtils.isEmpty(guid)) {
                        if (curTags == null || !curTags.contains(guid)) {
                            guidsToRefresh.add(guid);
                        }
                        removed.add(guid);
                    }
                }
            }
            // Tags that exist only locally are ignored; they neither add to guidsToRefresh nor
            // change the result.
            if (curTags != null) {
                for (String guid2 : curTags) {
                    if (!TextUtils.isEmpty(guid2)) {
                        removed.remove(guid2);
                    }
                }
            }
            return !removed.isEmpty();
        }

        /**
         * Fetches each listed tag with the session's token and stores the fetched ones locally
         * through SyncService; an empty list does nothing.
         */
        static void syncTagNotes(LocalNoteLockManager noteLockManager, List<String> guidsToRefresh, BaseSession session, SyncConnection conn, boolean isBizNote, boolean isSharedTag, String ownerUid) {
            if (!guidsToRefresh.isEmpty()) {
                NoteStoreClient tagStore = conn.getNoteStore();
                HashMap<String, Tag> tags = new HashMap();
                for (String guid : guidsToRefresh) {
                    try {
                        Tag tag = tagStore.getTag(session.getAuthenticationToken(), guid);
                        if (tag != null) {
                            tags.put(guid, tag);
                        }
                    } catch (Throwable t) {
                        NoteLockManager.log.e(t, null);
                    }
                }
                if (tags.size() > 0) {
                    // The business flag wins over the shared flag; ownerUid is passed on only for
                    // linked notebook tags.
                    if (isBizNote) {
                        SyncService.updateBusinessTags(noteLockManager.account, tags.values(), false);
                    } else if (isSharedTag) {
                        SyncService.updateLinkedNotebookTags(noteLockManager.account, tags.values(), false, ownerUid);
                    } else {
                        SyncService.updatePersonalTags(noteLockManager.account, tags.values(), false);
                    }
                }
            }
        }

        /**
         * Drops the cached token of the session serving a business or shared note so the next
         * token request fetches a new one, and returns whether invokeInternal should retry.
         */
        private boolean handleExpiredAuthToken(String noteGuid, boolean isSharedNote, boolean isProNote) {
            try {
                if (isSharedNote || isProNote) {
                    Context ctx = Evernote.getAppContext();
                    EvernoteSession session = EvernoteService.getSession2(ctx, this.account.getSessionInfo());
                    if (isProNote) {
                        session.getBusinessSession(ctx).expireAuthToken();
                        return true;
                    }
                    // A shared note's token belongs to its linked notebook session, found through
                    // the notebook guid stored for the note.
                    String linkedNbGuid = this.account.getHelperStore().getNotebookGuid(noteGuid, true);
                    if (linkedNbGuid != null) {
                        BaseSession bs = session.getLinkedNotebookSession(linkedNbGuid);
                        if (bs != null) {
                            bs.expireAuthToken();
                        }
                        // Returns true even when no linked notebook session exists, so the caller
                        // still retries once.
                        return true;
                    }
                    NoteLockManager.log.e("notebook not found for guid:" + noteGuid, null);
                } else {
                    // Personal notes have no handling here: the exception is caught below and the
                    // method returns false.
                    throw new RuntimeException("personal token auth not handled");
                }
            } catch (Throwable t) {
                NoteLockManager.log.e("handleExpiredAuthToken", t);
            }
            return false;
        }

        /**
         * Every result carries the server status; status and acquire results also get holder name,
         * local USN and dirty flag, while release results carry only the status.
         */
        private SyncResult buildResult(NoteLockManager.LockOperation op, NoteLockStatus status, String noteGuid, boolean isSharedNote, boolean isProNote) {
            SyncResult syncResult = null;
            syncResult = SyncResult.ofNote(op, status);
            if (op == NoteLockManager.LockOperation.GET_LOCK_STATUS || op == NoteLockManager.LockOperation.GET_LOCK_STATUS_SYNC || op == NoteLockManager.LockOperation.ACQUIRE_LOCK) {
                if (status.isSetLockHolderUserId()) {
                    int holder = status.getLockHolderUserId();
                    String noteGuid2 = this.account.getHelperStore().getUserName(holder);
                    // The noteGuid field of the result receives the user name looked up for the
                    // holder id, and stays null when the name is not stored locally.
                    syncResult.noteGuid = noteGuid2;
                    if (noteGuid2 == null) {
                        synchronized (this) {
                            // An unknown holder name triggers a background NoteSyncRunnable on the
                            // serial syncExecutor; the current result still goes out with a null
                            // name.
                            this.syncExecutor.submit(new NoteSyncRunnable(this, noteGuid, isSharedNote, isProNote));
                        }
                    }
                }
                // Local USN and dirty flag let the caller compare the stored copy with the server
                // copy.
                syncResult.localUpdateSequenceNumber = this.account.getHelperStore().getUsn(noteGuid, isSharedNote);
                syncResult.dirty = this.account.getHelperStore().isNoteDirty(noteGuid, isSharedNote);
            }
            return syncResult;
        }

        /**
         * Only queues the request, so the call returns before the server is contacted and the
         * outcome arrives through callback.
         */
        @Override
        public synchronized void acquireLock(String noteGuid, boolean isSharedNote, boolean isBusiness, LockCallback callback) {
            runAsync(LockOperation.ACQUIRE_LOCK, noteGuid, isSharedNote, isBusiness, callback);
        }

        /**
         * Runs the server call on the caller's thread while holding the manager's monitor, so the
         * other synchronized methods and the worker's lockedGuids updates wait until it returns.
         */
        @Override
        public synchronized SyncResult getLockStatusSync(String noteGuid, boolean isSharedNote, boolean isBusiness) {
            return invokeInternal(LockOperation.GET_LOCK_STATUS_SYNC, noteGuid, isSharedNote, isBusiness, null);
        }

        @Override
        public synchronized void getLockStatus(String noteGuid, boolean isSharedNote, boolean isBusiness, LockCallback callback) {
            runAsync(LockOperation.GET_LOCK_STATUS, noteGuid, isSharedNote, isBusiness, callback);
        }

        @Override
        public synchronized boolean isLocked(String noteGuid) {
            return this.lockedGuids.contains(noteGuid);
        }

        @Override
        public synchronized void releaseLock(String noteGuid, boolean isSharedNote, boolean isBusiness, LockCallback callback) {
            runAsync(LockOperation.RELEASE_LOCK, noteGuid, isSharedNote, isBusiness, callback);
        }

        /**
         * An absent entry counts as 1, e.g. an entry with count 3 returns 3 and is removed, and a
         * second call for the same guid then returns 1.
         */
        @Override
        public synchronized int removeLockCount(String noteGuid) {
            int count;
            LockEntry le = this.lockEntries.remove(noteGuid);
            if (le == null) {
                count = 1;
            } else {
                count = le.count;
            }
            return count;
        }

        /**
         * Refreshes the local copy from the server on localUpdateExecutor and reports through
         * callback whether anything changed; the method itself returns at once.
         */
        @Override
        public synchronized void updateLocalNote(final String noteGuid, final boolean isSharedNote, final String linkedNbGuid, final Notebook notebook, final boolean isBizNote, final LockCallback callback) {
            NoteLockManager.log.d("lock:updateLocalNote, callback = " + callback, null);
            this.localUpdateExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    NoteLockManager.log.d("lock:updateLocalNote, submitted Runnable entered", null);
                    NoteStoreClient handle = null;
                    SyncConnection conn = null;
                    try {
                        BaseSession session = NotePermissions.getSessionForNote(noteGuid, LocalNoteLockManager.this.account);
                        conn = session.getSyncConnection();
                        handle = conn.getNoteStore();
                        // The full server note is downloaded first, and its USN decides whether
                        // the local copy is rewritten.
                        Note serverNote = NoteSyncManager.getInstance().downloadNote(LocalNoteLockManager.this.account, noteGuid);
                        int oldUsn = LocalNoteLockManager.this.account.getHelperStore().getUsn(noteGuid, isSharedNote);
                        boolean refreshed = false;
                        // Equal USNs skip the refresh, e.g. server 40 and local 40 report false,
                        // while server 42 and local 40 rewrite the note and report true.
                        if (serverNote.getUpdateSequenceNum() == oldUsn) {
                            NoteLockManager.log.d("lock:updateNote no refresh, server usn is same:" + oldUsn, null);
                        } else {
                            NoteLockManager.log.d("lock:updateNote refresh, server usn =" + serverNote.getUpdateSequenceNum() + " currentUsn = " + oldUsn, null);
                            refreshed = true;
                            List<String> refresh = new ArrayList();
                            boolean mergeTags = false;
                            // A failure while comparing tags is logged and leaves mergeTags false,
                            // so the note is still updated but no tags are fetched.
                            try {
                                // This runs before the local note is rewritten, so it compares
                                // against the tags stored before this update.
                                mergeTags = LocalNoteLockManager.collectTagChanges(LocalNoteLockManager.this, serverNote, noteGuid, isSharedNote, refresh);
                            } catch (Throwable tt) {
                                NoteLockManager.log.e("lock:tag check", tt);
                            }
                            NoteSyncManager.getInstance().updateLocalNote(LocalNoteLockManager.this.account, noteGuid, serverNote, isSharedNote, isBizNote, session, conn, linkedNbGuid, notebook, true, null);
                            if (mergeTags) {
                                LocalNoteLockManager.syncTagNotes(LocalNoteLockManager.this, refresh, session, conn, isBizNote, isSharedNote, linkedNbGuid);
                            }
                        }
                        // A throwing callback is logged here and is not turned into an error
                        // result.
                        try {
                            if (callback != null) {
                                NoteLockManager.log.d("lock:calling into callback for UPDATE_NOTE", null);
                                callback.onResult(SyncResult.ofUpdate(refreshed));
                            }
                        } catch (Throwable tt2) {
                            NoteLockManager.log.e(tt2, null);
                        }
                        // Only one of the two is closed: the note store handle when it was
                        // obtained, otherwise the connection itself.
                        if (handle != null) {
                            try {
                                EvernoteStoreUtils.closeQuietly(handle);
                            } catch (Throwable th) {
                                NoteLockManager.log.e(th, null);
                            }
                        } else if (conn != null) {
                            try {
                                conn.close();
                            } catch (Throwable th) {
                                NoteLockManager.log.e(th, null);
                            }
                        }
                    } catch (Throwable t) {
                        try {
                            NoteLockManager.log.e("lock: updateNote :fail", t);
                            // Download, session or update failures are reported as ERROR under
                            // UPDATE_NOTE, and the handle or connection is closed in the finally.
                            LocalNoteLockManager.this.notifyCallback(LockOperation.UPDATE_NOTE, LockErrorCode.ERROR, t, callback);
                        } finally {
                            if (handle == null) {
                                if (conn != null) {
                                    try {
                                        conn.close();
                                    } catch (Throwable th) {
                                        NoteLockManager.log.e(th, null);
                                    }
                                }
                            } else {
                                try {
                                    EvernoteStoreUtils.closeQuietly(handle);
                                } catch (Throwable th) {
                                    NoteLockManager.log.e(th, null);
                                }
                            }
                        }
                    }
                }
            });
        }

        /**
         * Uploads local changes on serverUpdateExecutor, merging the server copy on each USN
         * conflict, then optionally releases the lock; outcomes are only logged because no
         * callback is taken.
         */
        @Override
        public synchronized void updateServerNote(final String noteGuid, final boolean isSharedNote, final boolean isProNote, final boolean releaseLock, final String linkedNbGuid, final Notebook notebook) {
            this.serverUpdateExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    SyncConnection conn = null;
                    NoteStoreClient handle = null;
                    try {
                        BaseSession session = LocalNoteLockManager.this.getSession(noteGuid);
                        if (session == null) {
                            // Without a session this throws straight to the outer catch, skipping
                            // the upload and the server release, though the finally still clears
                            // local lock state when releaseLock is set.
                            throw new IllegalStateException("no access");
                        }
                        boolean try2times = true;
                        int tries = 0;
                        conn = session.getSyncConnection();
                        // on a usn conflict the server note is merged locally and the upload is tried again
                        while (try2times) {
                            tries++;
                            try {
                                // The check comes before the upload, so there are at most five
                                // upload attempts: five conflicts in a row reach tries 6 here and
                                // stop.
                                if (tries > 5) {
                                    NoteLockManager.log.e("lock:issue with merging, max tries exceeded", null);
                                    break;
                                }
                                NoteSyncManager.getInstance().updateServerNote(LocalNoteLockManager.this.account, noteGuid, isSharedNote, isProNote, true);
                                try2times = false;
                            } catch (NoteSyncManager.NoteConflictException e) {
                                NoteLockManager.log.e("lock:usn mismatch with server, client usn = " + e.mClientNote.getUpdateSequenceNum() + " server usn = " + e.mServerNote.getUpdateSequenceNum(), null);
                                List<String> refresh = new ArrayList();
                                boolean mergeTags = false;
                                try {
                                    try {
                                        mergeTags = LocalNoteLockManager.collectTagChanges(LocalNoteLockManager.this, e.mServerNote, noteGuid, isSharedNote, refresh);
                                    } catch (Throwable tt) {
                                        NoteLockManager.log.e("lock:tag check", tt);
                                    }
                                    NoteSyncManager.getInstance().updateLocalNote(LocalNoteLockManager.this.account, noteGuid, e.mServerNote, isSharedNote, isProNote, session, conn, linkedNbGuid, notebook, false, null);
                                } catch (Throwable tt2) {
                                    NoteLockManager.log.e("lock:issue with merging", tt2);
                                    try2times = false;
                                    continue;
                                }
                                if (mergeTags) {
                                    try {
                                        LocalNoteLockManager.syncTagNotes(LocalNoteLockManager.this, refresh, session, conn, isProNote, isSharedNote, linkedNbGuid);
                                    } catch (Throwable tt3) {
                                        NoteLockManager.log.e("lock:issue with merging", tt3);
                                    }
                                }
                            } catch (Throwable t) {
                                NoteLockManager.log.e("lock:", t);
                                try2times = false;
                            }
                        }
                        // The release happens however the upload loop ended, including after a
                        // failed or exhausted upload.
                        if (releaseLock) {
                            handle = conn.getNoteStore();
                            NoteLockStatus status = handle.releaseNoteLock(session.getAuthenticationToken(), noteGuid);
                            if (status.isSetLockHolderUserId()) {
                                NoteLockManager.log.d("lock:bk lock release, note locked by" + status.getLockHolderUserId(), null);
                            } else {
                                NoteLockManager.log.d("lock:bk lock released, lock free", null);
                            }
                        }
                    } catch (Throwable th) {
                        NoteLockManager.log.e("lock:", th);
                    } finally {
                        // The connection from getSyncConnection is closed whether or not the
                        // lock is released.
                        if (releaseLock) {
                            // Local lock state is dropped even if the server release failed or was
                            // never attempted.
                            synchronized (LocalNoteLockManager.this) {
                                try {
                                    LocalNoteLockManager.this.lockedGuids.remove(noteGuid);
                                    LocalNoteLockManager.this.lockEntries.remove(noteGuid);
                                } catch (Throwable th) {
                                    NoteLockManager.log.e(th, null);
                                }
                            }
                        }
                        if (handle == null) {
                            if (conn != null) {
                                try {
                                    conn.close();
                                } catch (Throwable th) {
                                    NoteLockManager.log.e(th, null);
                                }
                            }
                        } else {
                            try {
                                EvernoteStoreUtils.closeQuietly(handle);
                            } catch (Throwable th) {
                                NoteLockManager.log.e(th, null);
                            }
                        }
                    }
                }
            });
        }

        /**
         * Picks the session with update-content rights for the note, or returns null when
         * permissions or the session cannot be resolved.
         */
        private BaseSession getSession(String noteGuid) {
            BaseSession session = null;
            try {
                Permissions noteInfo = NotePermissions.getPermissions(this.account, noteGuid);
                session = NotePermissions.sessionForNoteType(noteInfo.updateContentSession, noteGuid, this.account);
            } catch (Throwable t) {
                NoteLockManager.log.e("getSession", t);
            }
            return session;
        }
    }

    /** Names the threads of a lock manager's executors, so they show in traces. */
    private static final class NamedThreadFactory implements java.util.concurrent.ThreadFactory {
        private final String name;
        private final java.util.concurrent.atomic.AtomicInteger count = new java.util.concurrent.atomic.AtomicInteger();

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(@NonNull Runnable r) {
            // Numbers start at 1 and count per factory, e.g. the first thread of the single
            // executor is NoteLockManager-single-1.
            return new Thread(r, name + "-" + count.incrementAndGet());
        }
    }

    /** Renews, in the background, every lock that the manager holds. */
    private static final class RefreshTask implements Runnable {
        private final LocalNoteLockManager manager;

        RefreshTask(LocalNoteLockManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            // Holding the manager's monitor keeps the entry map still while a snapshot of it is
            // copied; each held entry is re-acquired with the business flag false and no callback.
            synchronized (manager) {
                for (Map.Entry<String, LockEntry> entry : new ArrayList<>(manager.lockEntries.entrySet())) {
                    if (entry.getValue().held) {
                        manager.acquireLock(entry.getKey(), entry.getValue().shared, false, null);
                    }
                }
            }
        }
    }

    /**
     * Per-note lock record in lockEntries; count is what removeLockCount reports, and held and
     * shared are what RefreshTask reads.
     */
    private static final class LockEntry {
        String token;
        Notebook note;
        long expiresAt;
        int count;
        boolean held;
        boolean shared;
    }

    // Returns the note store for the note's session and puts that session's auth token into token
    static NoteStoreClient fetchAuthToken(AbstractAccount account, String noteGuid, StringBuilder token, LockOperation op) {
        NoteStoreClient noteStore = null;
        try {
            Permissions permissions = NotePermissions.getPermissions(account, noteGuid);
            int sessionType;
            // Status reads use the read session, while acquire, release and update need the
            // session with update-content rights.
            if (op != LockOperation.ACQUIRE_LOCK && op != LockOperation.UPDATE_NOTE && op != LockOperation.RELEASE_LOCK) {
                sessionType = permissions.readSession;
            } else {
                sessionType = permissions.updateContentSession;
            }
            BaseSession session = NotePermissions.sessionForNoteType(sessionType, noteGuid, account);
            if (session == null) {
                log.e("No session found for session type" + sessionType, null);
            } else {
                // The builder is cleared first so only this session's token is in it.
                token.setLength(0);
                token.append(session.getAuthenticationToken());
                noteStore = session.getSyncConnection().getNoteStore();
            }
        } catch (Throwable t) {
            log.e("lock:getAuthToken", t);
        }
        // Null whenever no session matched or any step failed; invokeInternal turns null into an
        // ERROR result.
        return noteStore;
    }

    /**
     * Builds an avatar per viewer other than the current user, keyed by user id, from status
     * contacts or local identity rows; returns null when the status or its viewer list is null.
     */
    static HashMap<Integer, Avatar> loadViewerAvatars(NoteLockStatus status, AbstractAccount account) throws Exception {
        HashMap<Integer, Avatar> avatarHashMap = null;
        SQLiteDatabase database = account.getDatabase().getWritableDatabase();
        Cursor cursor = null;
        if (!(status == null || status.getViewingUserIds() == null)) {
            avatarHashMap = new HashMap(status.getViewingUserIds().size());
            try {
                Map<Integer, Contact> unknownMap = status.getUnknownUsers();
                for (Integer userId : status.getViewingUserIds()) {
                    // The current user's own id is skipped, so they never appear among the
                    // viewers.
                    if (account.getUserId() != userId.intValue()) {
                        Avatar avatar = new Avatar();
                        if (unknownMap == null || !unknownMap.containsKey(userId)) {
                            avatar.userId = userId;
                            // Viewers missing from the status's unknown-user map are read from the
                            // local identities table by user id.
                            cursor = database.query("identities", new String[]{"user_id", "photo_url", "name", "same_business"}, "user_id=?", new String[]{String.valueOf(userId)}, null, null, null);
                            // Rows are read until one has a photo URL, e.g. rows (no photo, A)
                            // then (photo, B) give B with a photo; if none has one the last row's
                            // values remain, and with no row only userId is set.
                            if (cursor != null && cursor.moveToFirst()) {
                                do {
                                    avatar.photoUrl = cursor.getString(1);
                                    avatar.name = cursor.getString(2);
                                    avatar.sameBusiness = cursor.getInt(3) == 1;
                                    if (avatar.photoUrl != null) {
                                        break;
                                    }
                                } while (cursor.moveToNext());
                            }
                            if (cursor != null) {
                                cursor.close();
                                cursor = null;
                            }
                        } else {
                            // A user id mapped to a null contact is skipped by continue and gets
                            // no avatar.
                            Contact contact = unknownMap.get(userId);
                            if (contact == null) {
                                continue;
                            } else {
                                avatar.userId = userId;
                                avatar.photoUrl = contact.getPhotoUrl();
                                avatar.name = contact.getName();
                                avatar.sameBusiness = false;
                            }
                        }
                        avatarHashMap.put(userId, avatar);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Marks the avatar of the lock holder, if that user is among the other viewers.
            Avatar lockHolder = avatarHashMap.get(status.getLockHolderUserId());
            if (lockHolder != null) {
                lockHolder.lockHolder = true;
            }
            UserProfileCache profileCache = UserProfileCache.getInstance();
            // A non-empty photo URL from the profile cache replaces whatever URL came from the
            // status or the table.
            for (Avatar avatar2 : avatarHashMap.values()) {
                String photoUrl = profileCache.getPhotoUrl(account, avatar2.userId);
                if (!TextUtils.isEmpty(photoUrl)) {
                    avatar2.photoUrl = photoUrl;
                }
            }
            return avatarHashMap;
        }
        return null;
    }
}
