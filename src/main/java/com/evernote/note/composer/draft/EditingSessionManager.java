/*
 * Keeps, per note guid, a ReentrantLock guarding edits and the open Draft session. Both maps are
 * guarded by the manager's monitor, while the blocking lock calls run outside it. unlockEditing
 * drops a lock from the map once no thread holds or waits for it. lockEditing and tryLockEditing
 * therefore check after acquiring that their lock is still the one mapped for the guid, and retry
 * on the current one if not. Sessions are added, renamed and removed by guid, capped at 500, and
 * applyChange forwards an update to the session for a guid if there is one.
 */
package com.evernote.note.composer.draft;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.ErrorReporter;

import app.text.TextHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton that keeps a lock per note guid and the open editing sessions by note guid.
 */
public class EditingSessionManager {
    protected static final TaggedLogger LOG;

    static {
        String simpleName = EditingSessionManager.class.getSimpleName();
        LOG = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    private final Map<String, Draft> sessions;
    private final Map<String, ReentrantLock> locks;

    private static final String className = EditingSessionManager.class.getName();


    private static EditingSessionManager instance = null;

    private EditingSessionManager() {
        sessions = new HashMap<String, Draft>();
        locks = new HashMap<String, ReentrantLock>();
    }

    /**
     * Walks the stack of a fresh exception and returns the first frame outside this class as
     * class.method at line N. It returns an empty string if every frame is inside the class.
     */
    private String getCallerLocation() {
        Exception e = new Exception();
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (StackTraceElement elem : stackTrace) {
            if (!className.equals(elem.getClassName())) {
                return new StringBuilder(elem.getClassName()).append(".").append(elem.getMethodName())
                        .append(" at line ").append(elem.getLineNumber()).toString();
            }
        }
        return "";
    }

    /**
     * Created lazily on first call; the static synchronization makes concurrent first calls share
     * one instance.
     */
    public synchronized static EditingSessionManager getInstance() {
        if (instance == null) {
            instance = new EditingSessionManager();
        }
        return instance;
    }

    /**
     * Creates the lock on demand; because this is synchronized, two threads asking for the same
     * guid at once get the same object.
     */
    private synchronized ReentrantLock getLock(String noteguid) {
        ReentrantLock lock = locks.get(noteguid);
        if (lock == null) {
            LOG.debug("Creating lock", null);
            lock = new ReentrantLock();
            locks.put(noteguid, lock);
        }
        return lock;
    }

    private synchronized boolean isCurrentLock(String noteGuid, ReentrantLock lock) {
        return locks.get(noteGuid) == lock;
    }

    public synchronized Draft getSession(String noteGuid) {
        return sessions.get(noteGuid);
    }

    public synchronized boolean hasLocks() {
        return !locks.isEmpty();
    }

    public synchronized boolean hasSessions() {
        return !sessions.isEmpty();
    }

    public synchronized boolean hasSession(String noteGuid) {
        return sessions.containsKey(noteGuid);
    }

    public void lockEditing(String noteGuid) {
        try {
            ReentrantLock lock = getLock(noteGuid);
            String caller = getCallerLocation();
            LOG.debug("lockEditing - acquiring lock for: " + noteGuid + " count: " + lock.getHoldCount() + ", caller: " + caller, null);

            // With a timeout the result of tryLock is ignored, so after 3000 ms the caller
            // proceeds without holding the lock; its later unlock is reported, not done.
            if (DeviceHelper.shouldLockWithTimeout()) {
                lock.tryLock(3000, TimeUnit.MILLISECONDS);
            } else {
                lock.lock();
            }
            // unlockEditing may have removed this lock from the map while the thread waited. A
            // later caller would then get a new lock for the guid, so holding the old one would
            // not exclude it. The thread releases it and retries on the current one.
            if (lock.isHeldByCurrentThread() && !isCurrentLock(noteGuid, lock)) {
                lock.unlock();
                lockEditing(noteGuid);
                return;
            }

            LOG.debug("lockEditing - ACQUIRED lock for: " + noteGuid + " count: " + lock.getHoldCount() + ", caller: " + caller, null);
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            e.printStackTrace();
        }
    }

    // locks both notes, always in the same order
    public void lockEditingPair(String noteGuid1, String noteGuid2) {
        // Example: for "a" and "b", compareTo is negative, so the guids are swapped and "b" is
        // locked before "a". Equal guids lock the same note twice, which the reentrant lock allows
        // with a hold count of 2.
        if (noteGuid1.compareTo(noteGuid2) <= 0) {
            String t = noteGuid1;
            noteGuid1 = noteGuid2;
            noteGuid2 = t;
        }
        lockEditing(noteGuid1);
        lockEditing(noteGuid2);
    }


    public synchronized void addSession(Draft element, String noteGuid) throws Exception {
        // The cap counts existing entries, so at 500 sessions even replacing an existing guid's
        // session throws.
        if (sessions.size() < 500) {
            sessions.put(noteGuid, element);
        } else {
            throw new Exception("Max editing session limit reached");
        }
    }

    public synchronized void renameSession(String sourceGuid, String destinationGuid) throws Exception {
        // Any session already under destinationGuid is replaced.
        Draft draft = sessions.remove(sourceGuid);
        if (draft != null) {
            sessions.put(destinationGuid, draft);
        } else {
            throw new Exception("Guid not found");
        }
    }


    public boolean tryLockEditing(String noteGuid, long timeout) {
        try {
            ReentrantLock lock = getLock(noteGuid);
            // The timeout is in milliseconds, and each retry after a stale lock starts a fresh
            // wait of the full timeout.
            boolean locked = lock.tryLock(timeout, TimeUnit.MILLISECONDS);
            if (locked && !isCurrentLock(noteGuid, lock)) {
                lock.unlock();
                return tryLockEditing(noteGuid, timeout);
            }
            String caller = getCallerLocation();
            if (locked) {
                LOG.debug("tryLockEditing - successfully acquired lock for: " + noteGuid + " count: " + lock.getHoldCount() + ", caller: " + caller, null);
            } else {
                LOG.debug("tryLockEditing - failed to acquire lock for: " + noteGuid + " count: " + lock.getHoldCount() + ", caller: " + caller, null);
            }
            return locked;

        } catch (InterruptedException e) {
            // An interrupt restores the flag and the method reports failure.
            Thread.currentThread().interrupt();
        }
        return false;
    }

    /**
     * This method and unlockEditing are synchronized on the manager, unlike lockEditing, so a
     * blocked lock call never holds the manager monitor.
     */
    public synchronized boolean tryUnlockEditing(String noteGuid) {
        try {
            unlockEditing(noteGuid);
            return true;
        } catch (Exception e) {
            LOG.error("tryUnlockEditing(): " + noteGuid + " failed", e);
        }
        return false;
    }

    public synchronized void unlockEditing(String noteGuid) throws IOException {
        ReentrantLock lock = locks.get(noteGuid);
        // Only a lock that the current thread holds is unlocked (unlock would throw
        // IllegalMonitorStateException); a caller whose timed lock ran out is reported below.
        if (lock != null && lock.isHeldByCurrentThread()) {
            lock.unlock();
            LOG.debug("unlockEditing() - for: " + noteGuid + ", hold count: " + lock.getHoldCount() + ", caller: " + getCallerLocation(), null);
            // The entry is removed only when no thread holds or is queued for the lock, so the
            // next getLock builds a new one. Threads that fetched the old object but had not yet
            // started waiting are caught by the isCurrentLock checks.
            if (!lock.isLocked()
                    && lock.getHoldCount() <= 0
                    && !lock.hasQueuedThreads()) {
                locks.remove(noteGuid);
            }
        } else {
            ErrorReporter.reportRuntimeException(new IllegalStateException("trying to unlock which was not locked"));
        }
    }

    public synchronized void removeSession(String noteGuid) {
        sessions.remove(noteGuid);
    }

    public synchronized boolean applyChange(int lockLevel, String noteGuid, String nameIfCreate) throws IOException {
        // Returns false without any change when no session is open for the guid.
        Draft draft = sessions.get(noteGuid);
        if (draft != null) {
            draft.updateNote(lockLevel, noteGuid, nameIfCreate);
        }
        return draft != null;
    }
}
