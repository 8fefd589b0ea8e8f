/*
 * Waits for notebooks to reach the server, starting background syncs and resolving each request as
 * done, expired or failed. enqueueUpload finishes a request at once when its notebook already has
 * a positive USN; otherwise it starts a personal or linked SyncThread if none of that kind is
 * running and adds the request to pendingRequests. scheduleNextCheck rechecks pending requests and
 * posts a delayed handler message for the earliest deadline, and each SyncThread calls it again
 * when its sync ends. The pending list and both thread slots are guarded by the queue's monitor.
 */
package com.evernote.ui.helper;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.AccountUpdateGuids;

import java.util.ArrayList;
import java.util.List;

public class UploadQueue {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(UploadQueue.class);

    /**
     * STATE_NONE marks a new request and STATE_ON_WAIT one held in pendingRequests; the other
     * three are final states set through finishRequest.
     */
    public enum UploadState {
        STATE_NONE,
        STATE_ON_WAIT,
        STATE_DONE,
        STATE_FAILED,
        STATE_EXPIRED
    }

    public interface UploadCallback {
        void onUploadRequestFinished(UploadRequest request);
    }

    /**
     * One wait for a notebook guid. expireTime is taken from uptimeMillis, which does not count
     * deep sleep, so time asleep does not use up the request's life.
     */
    public class UploadRequest {

        public AbstractAccount account;
        public String guid;
        public boolean linked;
        public boolean shared;
        public String notebookName;
        public int priority;
        long expireTime;
        UploadCallback callback;
        UploadState state = UploadState.STATE_NONE;
        Object result;

        public UploadRequest(final AbstractAccount account, final String guid, final boolean linked, final boolean shared, final String notebookName, final int priority, long lifeInMs, UploadCallback callback) {
            this.account = account;
            this.guid = guid;
            this.linked = linked;
            this.shared = shared;
            this.notebookName = notebookName;
            this.priority = priority;
            this.expireTime = SystemClock.uptimeMillis() + lifeInMs;
          this.callback = callback;
        }

        /**
         * Reads the notebook's USN: a positive value means uploaded and 0 means not yet. A
         * negative value counts as uploaded only if the guid has been remapped to a different
         * guid; otherwise the method throws.
         */
        boolean isUploaded() throws Exception {
            int usn = account.getLinkedProvider().getNotebookUsn(guid, linked);

            if (usn < 0) {
                // usn is < 0. Check if there is a new guid
                String newGuid = AccountUpdateGuids.getInstance().getUpdateGuid(account, guid);
                if (newGuid != null && !newGuid.equals(guid)) {
                  // The data has been saved under a new guid.
                  return true;
                } else {
                    LOG.error("checkIfUploaded(): usn < 0 and newGuid not found", null);
                    throw new Exception("checkIfUploaded(): usn < 0 and newGuid not found");
                }
            }
            return usn > 0;
        }

        /**
         * Only waiting requests are examined; a true result means the request was finished and
         * removed from pendingRequests.
         */
        boolean checkExpired(long now) {
            if (state == UploadState.STATE_ON_WAIT) {
                try {
                    if (isUploaded()) {
                        state = UploadState.STATE_DONE;
                        finishRequest(this, UploadState.STATE_DONE, null);
                        return true;
                    }
                    // if the request life time is over and not uploaded yet
                    else if (expireTime > 0 && now + 100 > expireTime) {
                        // Expiry uses a 100 ms margin: with expireTime 5000, a check at now 4950
                        // gives 5050 > 5000, so the request expires instead of needing another
                        // wakeup.
                        state = UploadState.STATE_EXPIRED;
                        finishRequest(this, UploadState.STATE_EXPIRED, null);
                        return true;
                    }
                } catch (Throwable e) {
                    // Any error from the USN lookup fails the request with the throwable as its
                    // result.
                    finishRequest(this, UploadState.STATE_FAILED, e);
                    return true;
                }
            }
            return false;
        }

        public Object getResult() {
            return result;
        }

        public UploadState getState() {
            return state;
        }
    }

    /**
     * Runs one sync of personal or linked notebooks; the queue keeps at most one of each kind, in
     * syncThread and linkedSyncThread.
     */
    class SyncThread extends Thread {

        AppAccountInfo authSession;
        EvernoteSession noteStore;
        BaseSession session;
        String notebookGuid;
        boolean linked;

        public SyncThread(AppAccountInfo authSession, EvernoteSession noteStore, BaseSession session, String notebookGuid, boolean linked) {
            this.authSession = authSession;
            this.noteStore = noteStore;
            this.session = session;
            this.notebookGuid = notebookGuid;
            this.linked = linked;
        }

        @Override
        public void run() {
            try {
                if (linked) {
                    SyncService.syncLinkedNotebooks(authSession.getAccount(), true, true, noteStore, session.getSyncConnection());
                } else {
                    SyncService.syncPersonalNotebooks(authSession.getAccount(), true, noteStore, session.getSyncConnection());
                }
            } catch (Exception e) {
                // A sync failure is only logged, so the slot is still freed and the recheck still
                // runs.
                LOG.debug("UploadThread: exception:", e);
            }
            // After the sync, the thread frees its slot so the next request of that kind can start
            // a sync, then rechecks pending requests against the newly synced USNs.
            synchronized (UploadQueue.this) {
                if (this == syncThread) {
                    syncThread = null;
                } else {
                    linkedSyncThread = null;
                }
                scheduleNextCheck();
            }
        }
    }

    /**
     * Requests waiting for upload; read and changed only while holding the queue's monitor.
     */
    List<UploadRequest> pendingRequests = new ArrayList<>();
    SyncThread syncThread;
    SyncThread linkedSyncThread;
    /**
     * While true, the handler drops check messages instead of starting a thread.
     */
    boolean paused = false;

    public UploadQueue() {
        Evernote.getAppContext();
    }

    public static UploadQueue getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that first loads the singleton, which needs a Looper there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (paused) {
                return;
            }
            switch (msg.what) {
                case 1:
                    // Message 1, posted by scheduleNextCheck, starts a new thread running a
                    // DelegatingRunnable for this queue.
                    new Thread(new DelegatingRunnable(UploadQueue.this)).start();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    protected synchronized void scheduleNextCheck() {
        long now = SystemClock.uptimeMillis();
        long nextCheck = 0;
        // Iterates from the end because checkExpired may remove the current request through
        // finishRequest, which in a forward loop would shift later elements past the index.
        for (int i = pendingRequests.size() - 1; i >= 0; --i) {
            UploadRequest request = pendingRequests.get(i);
            if (request.checkExpired(now)) {
                continue;
            }
            // Keeps the earliest deadline among requests still waiting; expireTime values of 0 or
            // less are ignored.
            if (request.expireTime > 0 && (nextCheck == 0 || nextCheck > request.expireTime)) {
                nextCheck = request.expireTime;
            }
        }
        if (nextCheck > now) {
            // Only one pending check is kept: any earlier delayed message is dropped before the
            // new one is posted. If no deadline lies after now, nothing is scheduled.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, nextCheck - now);
        }
    }

    /**
     * Removes the request, stores its final state and result, and notifies the callback under the
     * queue lock.
     */
    protected void finishRequest(UploadRequest request, UploadState requestState, Object result) {
        synchronized (UploadQueue.this) {
            pendingRequests.remove(request);

            request.state = requestState;
            request.result = result;
            // The callback runs while the queue lock is held, so it must not wait on another
            // thread that needs this queue.
            if (request.callback != null) {
                UploadCallback callback = request.callback;
                callback.onUploadRequestFinished(request);
            }
        }
    }

    public void enqueueUpload(final AbstractAccount account, final String guid, final boolean linked, final boolean shared, final String notebookName, final int priority, final long lifeInMs, final UploadCallback callback) {
        // Each call does its work on a new thread, so the caller does not wait for the USN lookup
        // and session setup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                UploadRequest request = new UploadRequest(account, guid, linked, shared, notebookName, priority, lifeInMs, callback);
                synchronized (UploadQueue.this) {
                    if (request.state != UploadState.STATE_NONE) {
                        finishRequest(request, UploadState.STATE_FAILED, "putNotebookUploadRequest():  request.mRequestState != RequestState.STATE_NONE");
                    } else {
                        try {
                            // A notebook that is already uploaded finishes as STATE_DONE at once
                            // and is never queued.
                            if (request.isUploaded()) {
                                finishRequest(request, UploadState.STATE_DONE, null);
                            } else {

                                // The data hasn't been saved out, Put the request on the wait queue.
                                AppAccountInfo authSession = request.account.getSessionInfo();
                                EvernoteSession session = EvernoteService.getSession2(Evernote.getAppContext(), authSession);
                                // Linked notebooks sync through a session for that notebook guid;
                                // personal ones sync through the account session.
                                BaseSession localSession = request.linked ? session.getLinkedNotebookSession(request.guid) : session;
                                // A sync starts only if none of the same kind is running;
                                // otherwise the request waits for the running sync, whose end
                                // triggers a recheck.
                                boolean startsync = request.linked ? linkedSyncThread == null : syncThread == null;
                                if (startsync) {
                                    SyncThread uploadThread = new SyncThread(authSession, session, localSession, request.guid, request.linked);
                                    if (request.linked) {
                                        linkedSyncThread = uploadThread;
                                    } else {
                                        syncThread = uploadThread;
                                    }
                                    uploadThread.start();
                                }

                                // Request is now in pending state, waiting for send.
                                request.state = UploadState.STATE_ON_WAIT;

                                pendingRequests.add(request);

                                // Rechecking right away also schedules the wakeup for this
                                // request's deadline.
                                scheduleNextCheck();
                            }
                        } catch (Exception e) {
                            finishRequest(request, UploadState.STATE_FAILED, e);
                        }
                    }
                }
            }
        }).start();
    }

    private static class Holder {

        protected static final UploadQueue INSTANCE = new UploadQueue();
    }
}
