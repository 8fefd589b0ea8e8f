/*
 * Holds items in a shared pending queue and passes them one at a time to process() on a single
 * background thread, starting runs no sooner than delayMillis apart. enqueue and enqueueAll add
 * items, or in keep-latest mode replace them with the newest, and then call scheduleNext.
 * scheduleNext posts this Runnable to the main-thread handler at once or after the rest of the
 * gap. run() stamps lastRunTime and, if no drain is in flight, submits drainTask, which polls one
 * item, processes it and schedules again while items remain. The running flag keeps a second drain
 * from being submitted while one is outstanding.
 */
package com.evernote.help;

import android.os.Handler;
import android.os.Looper;

import app.text.TextHelpers;
import com.evernote.logging.tagged.TaggedLogger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Provides a queue which processes each enqueued task no more than
 * once per N milliseconds.
 * <p/>
 * Provide a scheduling delay and subclass.  To process items, override
 * process().
 */
public class ThrottledTaskQueue<T> implements Runnable {
  protected static final TaggedLogger LOGGER = TaggedLogger.forClass(ThrottledTaskQueue.class);

  protected boolean keepLatestOnly;
  protected Handler handler;
  protected long delayMillis;
  protected long lastRunTime;
  protected boolean enabled = true;
  protected final Queue<T> pending = new LinkedList<T>();
  protected AtomicBoolean running = new AtomicBoolean(false);
  private ThreadPoolExecutor executor;

  /**
   * Capacity of one; any submission that the full queue and the single thread cannot take goes to
   * the rejection handler built with this queue.
   */
  private final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(1);
  private final ThreadFactory threadFactory = new SchedulerThreadFactory();
  private final Runnable drainTask = new Runnable() {
    @Override
    public void run() {
      try {
        T task = null;
        synchronized (pending) {
          if (pending.isEmpty()) {
            return;
          }
          task = pending.poll();
        }

        process(task);
      } finally {
        // Cleared before rescheduling so the next run() can win compareAndSet; the finally block
        // makes this happen even when process throws.
        running.set(false);
        if (!pending.isEmpty()) {
          scheduleNext();
        }
      }
    }
  };

  private static class SchedulerThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    SchedulerThreadFactory() {
    }

    @Override
    public Thread newThread(Runnable runnable) {
      return new Thread(runnable, TextHelpers.newBuilderWith("EvernoteScheduler #").append(threadCounter.getAndIncrement()).toString());
    }
  }

  public ThrottledTaskQueue(long delayMillis, boolean latestOnly) {
    this.handler = new Handler(Looper.getMainLooper());
    this.delayMillis = delayMillis;
    lastRunTime = 0;
    // With a core size of zero, the one worker thread exits after idling for twice the delay; for
    // example, a 500 ms delay gives a 1000 ms keep-alive.
    executor = new ThreadPoolExecutor(0, 1, delayMillis * 2, TimeUnit.MILLISECONDS, workQueue, threadFactory,
        new ThrottledTaskRejectionHandler(this));

    keepLatestOnly = latestOnly;
  }

  public void clear() {
    // Removes only a posted run that has not started; a drain already on the executor still
    // finishes its item.
    handler.removeCallbacks(this);
    synchronized (pending) {
      pending.clear();
    }
  }

  public void shutdown() {
    if (executor != null) {
      executor.shutdown();
    }
  }

  protected T poll() {
    synchronized (pending) {
      if (!pending.isEmpty()) {
        return pending.poll();
      }
    }

    return null;
  }

  /**
   * enqueue the item for throttled processing
   */
  public void enqueue(T item) {
    synchronized (pending) {
      if (keepLatestOnly) {
        // In keep-latest mode the queue never holds more than the newest item.
        pending.clear();
      }
      pending.add(item);
    }

    scheduleNext();
  }

  protected void scheduleNext() {
    // Removing any posted run first means that a burst of enqueues collapses into one pending
    // callback.
    handler.removeCallbacks(this);
    if (!enabled) {
      LOGGER.warn("Ignore schedule in disabled state", null);
      return;
    }

    if ((lastRunTime + delayMillis) <= System.currentTimeMillis()) {
      // not worried about reenterancy issues, since we clear the
      // callbacks when enter this method. Any pending deferred
      // task gets run with this task.
      handler.post(this);
    } else {
      // Example: with a 1000 ms delay and a last run 300 ms ago, delta is 700 ms; if the clock
      // passes the boundary between the two reads, delta can be zero or less and is raised to 1
      // ms.
      long delta = delayMillis - (System.currentTimeMillis() - lastRunTime);
      handler.postDelayed(this, (delta > 0) ? delta : 1);
    }
  }

  /**
   * enqueue the items for throttled processing.
   */
  public void enqueueAll(T[] items) {
    synchronized (pending) {
      if (keepLatestOnly) {
        pending.clear();
        // Only the last array element is kept; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        pending.add(items[items.length - 1]);
      } else {
        Collections.addAll(pending, items);
      }
    }
    scheduleNext();
  }

  public void setEnabled(boolean enable) {
    enabled = enable;
    if (!enable) {
      clear();
    }
  }

  @Override
  public void run() {
    if (!enabled) {
      LOGGER.warn("Ignore run in disabled state", null);
      return;
    }

    // Stamped on every attempt, so when a drain is still busy the else branch's scheduleNext waits
    // a full delayMillis before retrying.
    lastRunTime = System.currentTimeMillis();
    if (running.compareAndSet(false, true)) {
      try {
        if (!executor.isShutdown()) {
          executor.execute(drainTask);
        } else {
          // The executor is shut down, so the flag is released and the items stay pending.
          running.set(false);
        }
      } catch (Throwable ioe) {
        running.set(false);
        LOGGER.error("Execution failed", ioe);
      }
    } else {
      scheduleNext();
    }
  }

  public void process(T item) {
    // override me
  }
}
