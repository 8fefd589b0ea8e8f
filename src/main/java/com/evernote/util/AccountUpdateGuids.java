/*
 * Singleton that resolves and records guid replacements for an account and hands out one reentrant
 * lock per guid. Lookups and saves go to EvernoteService and NoteSyncWriter while holding the
 * instance monitor, which also guards the lock map, so a slow lookup briefly stalls lock and
 * unlock for every guid. Callers pair lock and unlock for a guid on the same thread.
 */
package com.evernote.util;

import app.text.TextHelpers;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.NoteSyncWriter;
import com.evernote.logging.tagged.TaggedLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

public class AccountUpdateGuids {

    protected static final TaggedLogger logger;
    /**
     * Guarded by the instance monitor; a guid keeps its entry until unlock finds its lock free
     * with no queued waiters.
     */
    private HashMap<String, ReentrantLock> lockMap = new HashMap();

    static {
        String simpleName = AccountUpdateGuids.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    private static class InstanceHolder {
        protected static final AccountUpdateGuids INSTANCE = new AccountUpdateGuids();
    }

    public static AccountUpdateGuids getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs the lookup on the io scheduler; any error is logged and turned into an empty
     * string, so subscribers never see an error.
     */
    public Single<String> getUpdateGuidObservable(@NonNull final AbstractAccount account, @NonNull final String guid) {
        return Single.fromCallable(new Callable() {
            public Object call() throws Exception {
                return AccountUpdateGuids.this.getUpdateGuid(account, guid);
            }
        }).subscribeOn(Schedulers.io()).onErrorReturn(new Function() {
            public Object apply(Object obj) throws Exception {
                Throwable throwable = (Throwable) obj;
                AccountUpdateGuids.logger.error("getUpdateGuidObservable() error: ", throwable);
                return "";
            }
        });
    }

    public synchronized String getUpdateGuid(@Nullable AbstractAccount account, String guid) {
        String updateGuid;
        updateGuid = EvernoteService.findUpdatedGuid(account, guid, 0);
        return updateGuid;
    }

    /**
     * Get-or-create runs under the monitor, but the wait for the lock runs outside it so other
     * guids stay usable. A thread that fetched a lock but had not yet queued on it can miss an
     * unlock that removes the entry; the recheck catches that, releases the orphaned lock and
     * loops to fetch a fresh one.
     */
    public void lock(String guid) {
        while (true) {
            ReentrantLock lock;
            synchronized (this) {
                lock = (ReentrantLock) this.lockMap.get(guid);
                if (lock == null) {
                    lock = new ReentrantLock();
                    this.lockMap.put(guid, lock);
                }
            }
            lock.lock();
            synchronized (this) {
                if (this.lockMap.get(guid) == lock) {
                    return;
                }
            }
            lock.unlock();
        }
    }

    public synchronized void saveUpdateGuid(@NonNull AbstractAccount account, String oldGuid, String newGuid) {
        NoteSyncWriter.addGuidUpdate(account, oldGuid, newGuid, 0);
    }

    /**
     * hasQueuedThreads is read before releasing, because a waiter may take the lock right after.
     * The entry is dropped only when no hold remains (reentrant holds keep it locked) and nobody
     * was waiting; a guid with no entry raises IOException.
     */
    public synchronized void unlock(String guid) throws IOException {
        ReentrantLock lock = (ReentrantLock) this.lockMap.get(guid);
        if (lock == null) {
            throw new IOException("trying to unlock which was not locked");
        }
        boolean hasQueuedThreads = lock.hasQueuedThreads();
        lock.unlock();
        if (!lock.isLocked() && !hasQueuedThreads) {
            this.lockMap.remove(guid);
        }
    }
}
