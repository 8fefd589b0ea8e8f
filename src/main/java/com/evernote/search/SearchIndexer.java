package com.evernote.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.SyncService;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.SearchHelper;

/**
 * This class is used to manage a search indexer thread and
 * perform actions such as pause, resume, start, stop it.
 * 
 */
public enum SearchIndexer {

    /**
     * Single instance. Start (1) and stop (2) requests run on the main looper through mHandler.
     */
    INSTANCE;

    protected static final TaggedLogger LOGGER = TaggedLogger.forClass(SearchIndexer.class);

    // flag set when a running indexer was paused or stopped
    protected static boolean msRunningSearchIndexStopped = false;

    // search indexer thread
    private KeywordIndexThread mKeywordThread;

    // handles start (1) and stop (2) requests on the main thread
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // While a sync runs, the start is skipped and the flag is set, so the next
                    // startSearchIndex call queues it again.
                    if (!SyncService.isSyncInProgress()) {
                        startSearchIndexThread(Evernote.getAppContext());
                    } else {
                        synchronized (SearchIndexer.this) {
                            msRunningSearchIndexStopped = true;
                        }
                    }
                }
                    break;

                case 2: {
                    LOGGER.info("MSG_STOP_SEARCH_INDEX", null);
                    stopSearchIndexThread();
                }
                    break;
            }
        }
    };

    public synchronized void cleanSearchDB(AbstractAccount account) {
        LOGGER.info("cleanSearchDB()", null);
        if (mKeywordThread != null && mKeywordThread.isAlive()) {
            LOGGER.info("stopSearchIndexThread()::stoping a running thread", null);
            mKeywordThread.interrupt();
            mKeywordThread = null;
        }
        SearchIndex.cleanSearchDb(account);
    }

    public synchronized void clearSearchIndex(AbstractAccount account) {
        LOGGER.info("clearSearchIndex()", null);
        // Pending start and stop messages are dropped first so a queued start cannot follow the
        // clean. The flag lets a later startSearchIndex queue a new start.
        mHandler.removeMessages(2);
        mHandler.removeMessages(1);
        INSTANCE.cleanSearchDB(account);
        msRunningSearchIndexStopped = true;
    }

    public synchronized boolean isRunning() {
        boolean isRunning = (mKeywordThread != null) && mKeywordThread.isAlive();
        LOGGER.info("isRunning:" + isRunning, null);
        return isRunning;
    }

    /**
     * if running, put the search index thread in sleep
     */
    public synchronized void pauseSearchIndexThread() {
        LOGGER.info("pauseSearchIndexThread()::pausing", null);
        if (isRunning()) {
            if (!mKeywordThread.isPaused()) {
                LOGGER.info("pauseSearchIndexThread()::Thread was running", null);
                mKeywordThread.pause();
            } else {
                LOGGER.info("pauseSearchIndexThread()::Thread was already paused", null);
            }
        } else {
            LOGGER.debug("pauseSearchIndexThread()::thread not running", null);
        }
        // The flag is set even when no thread runs, so a later startSearchIndex will queue a
        // start.
        msRunningSearchIndexStopped = true;
    }

    /**
     * Resume the search index thread.
     */
    public synchronized void resumeSearchIndexThread(Context ctx) {
        if (isRunning()) {
            if (mKeywordThread.isPaused()) {
                LOGGER.info("pauseSearchIndexThread()::resuming a paused thread", null);
                mKeywordThread.resumeIndexing();
            }
        } else {
            startSearchIndexThread(ctx);
        }
        msRunningSearchIndexStopped = false;
    }

    /**
     * start the search index, either at once or after a delay
     */
    public synchronized void startSearchIndex(boolean isDelayed, boolean force) {
        // Without the stopped flag or force this does nothing. A delayed start waits 20000 ms (20
        // s), and an immediate start replaces any queued one.
        mHandler.removeMessages(2);
        if (msRunningSearchIndexStopped || force) {
            if (isDelayed) {
                if (!mHandler.hasMessages(1)) {
                    // avoid sending multiple start while one is already queued
                    mHandler.sendEmptyMessageDelayed(1, 20000);
                }
            } else {
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessage(1);
            }
            // The flag is cleared when the request is queued, not when the thread actually starts.
            msRunningSearchIndexStopped = false;
        }
    }

    /**
     * (Re)start the search index thread. This does nothing if
     * offline search is disabled.
     */
    public synchronized void startSearchIndexThread(Context ctx) {
        if (!SearchHelper.isOfflineSearchEnabled()) {
            // the offline search feature is not enabled, don't create the thread
            return;
        }
        // Any running thread is interrupted first, so at most one indexer thread is referenced at
        // a time.
        stopSearchIndexThread();
        mKeywordThread = new KeywordIndexThread(ctx);
        mKeywordThread.start();
    }

    public synchronized void stopSearchIndex() {
        if (isRunning()) {
            msRunningSearchIndexStopped = true;
            LOGGER.info("stopSearchIndex(): stopping a running search", null);
            mHandler.removeMessages(1);
            mHandler.removeMessages(2);
            mHandler.sendEmptyMessage(2);
        }
    }

    public synchronized void stopSearchIndexThread() {
        if (isRunning()) {
            LOGGER.info("stopSearchIndexThread()::stopping a running thread", null);
            // interrupt only requests the stop, so the old thread may stay alive briefly.
            // isRunning already reports false once the field is null.
            mKeywordThread.interrupt();
            mKeywordThread = null;
        }
    }
}
