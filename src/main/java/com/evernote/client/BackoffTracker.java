package com.evernote.client;

import androidx.annotation.Nullable;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.Clock;
import com.evernote.util.RandomSource;
import app.text.TextHelpers;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps track of retry timeouts and decides if it's time to retry.
 *
 * Delays are first kept as pending and are turned into next sync times
 * when the next sync time is calculated.
 */
public class BackoffTracker {

    static final TaggedLogger log;

    static {
        String simpleName = BackoffTracker.class.getSimpleName();
        log = TextHelpers.createLogger(simpleName, "tag", simpleName, null);
    }

    /**
     * Pending delays are relative milliseconds. nextSyncTimes holds absolute wall-clock times.
     * previousDelays holds the last committed delay for each identifier.
     */
    private final Map<String, Long> pendingDelays = new HashMap<>();
    private final Map<String, Long> previousDelays = new HashMap<>();
    private final Map<String, Long> nextSyncTimes = new HashMap<>();
    private final Map<String, Integer> failureCounts = new HashMap<>();

    private final Clock clock;
    private final RandomSource randomizer;
    private final double jitter;

    public long minDelay, maxDelay;

    /**
     * @param minDelay The initial backoff delay
     * @param maxDelay The max allowed backoff delay
     * @param jitter Factor applied to the first sync delay of an identifier (0 to 1)
     */
    public BackoffTracker(Clock clock, RandomSource randomizer, long minDelay, long maxDelay, double jitter){
        this.clock = clock;
        this.randomizer = randomizer;
        this.minDelay = minDelay;
        this.maxDelay = maxDelay;
        this.jitter = jitter;
    }

    /**
     * Evaluates the current state to determine the next sync time, using pending data if there is any.
     * If successful, the pending state will be committed to permanent state.
     * If unsuccessful, the pending state will still be available for another attempt.
     * @return The earliest next sync time in milliseconds, or 0 if there is none.
     */
    public synchronized long calculateNextSyncTime() throws IllegalStateException {
        long now = clock.currentTimeMillis();

        // calculate the next sync times based on the pending delays
        for(Map.Entry<String, Long> entry: pendingDelays.entrySet() ) {
            // Pending delays are turned into absolute times relative to a single "now",
            // overwriting any earlier time for the same identifier.
            nextSyncTimes.put(entry.getKey(), entry.getValue() + now);
        }

        // This throws when nothing has ever been set. Any pending delay would have added an entry
        // above, so an empty map means no state exists at all.
        if (nextSyncTimes.isEmpty()) {
            throw new IllegalStateException("Must call at least one setBackOffDelay or setNextSyncDelay prior to calculateNextSyncTime");
        }

        long result = Long.MAX_VALUE;
        String identifier = "null";

        StringBuilder sb = new StringBuilder("calculateNextSyncTime() --> ");

        for(Map.Entry<String, Long> nextSyncEntry: nextSyncTimes.entrySet()) {
            long time = nextSyncEntry.getValue() - clock.currentTimeMillis();

            sb.append(nextSyncEntry.getKey()).append(":").append(time).append(", ");

            if(nextSyncEntry.getValue() < result) {
                result = nextSyncEntry.getValue();
                identifier = nextSyncEntry.getKey();
            }
        }

        sb.append(" smallest = ").append(identifier).append(":").append(result);
        log.debug(sb.toString(), null);

        //promote the pending delays to the regular delays.
        previousDelays.putAll(pendingDelays);
        // Committing happens only after the throw check, so a failed call leaves the pending
        // delays in place for the next attempt.
        pendingDelays.clear();

        // Because the map cannot be empty at this point, a result of 0 only occurs if a stored
        // time equals Long.MAX_VALUE.
        return result == Long.MAX_VALUE ? 0 : result;
    }

    /**
     * Determine whether it is time to sync with the provided identifier.
     * @param identifier The account, businessId, or "linked"
     * @return true if it is time to sync; false otherwise
     */
    public synchronized boolean isTimeToSync(@Nullable String identifier) {
        if(identifier == null) {
            throw new IllegalArgumentException("Can't have null identifier.");
        }

        // An identifier with no recorded time is always due.
        if (nextSyncTimes.containsKey(identifier) && nextSyncTimes.get(identifier) > clock.currentTimeMillis()) {
            return false;
        }
        return true;
    }

    /**
     * Applies a backoff to every identifier that has a previous delay
     */
    public synchronized void retryFailed() {
        // Only identifiers that have completed at least one calculateNextSyncTime appear here.
        // Delays that are still pending are not backed off.
        Collection<String> old = previousDelays.keySet();

        for(String id :old) {
            setBackOffDelay(id);
        }
    }

    /**
     * Adds a failure to the identifier's list.
     * Every further failure grows the delay by a random factor of 1.6 to 2.4 (capped at maxDelay)
     * @param identifier The account, businessId, or "linked"
     */
    public synchronized void setBackOffDelay(String identifier) {
        Integer failures = failureCounts.get(identifier);
        long next;

        if(previousDelays.containsKey(identifier)) {
            next = previousDelays.get(identifier);
        } else {
            next = minDelay;
        }

        // The first failure reuses the last committed delay, or minDelay, without growing it.
        if(failures == null || failures == 0) {
            // first failure, keep the previous delay or the min delay
            pendingDelays.put(identifier, next);
            failureCounts.put(identifier, 1);
        } else {
            // all other cases, back off exponentially, maxing out at "maxDelay"
            if(next < maxDelay) {
                // The factor is 0.6 to 1.4 and is added to the delay, so the delay grows by 1.6 to
                // 2.4 times. For example, 3000 ms becomes between 4800 and 7200 ms.
                double fuzzy = randomizer.random() * 0.8 + 0.6;    // fuzzy exponential backoff of 60-140%

                next = (long) (next + (fuzzy * next));

                if(next > maxDelay) {
                    next = maxDelay;
                }
            }

            pendingDelays.put(identifier, next);
            failureCounts.put(identifier, failures + 1);
        }
    }

    /**
     * Sets the delay until the next normal sync and clears the failures of the identifier.
     * @param identifier The account, businessId, or "linked"
     */
    public synchronized void setNextSyncDelay(@Nullable String identifier, long delay) {

        // Resetting the count to 0 means the next failure is treated as a first failure again.
        failureCounts.put(identifier, 0);

        if(delay < 0) {
            delay = 0;
        }

        if(!previousDelays.containsKey(identifier)) {
            // we haven't set a sync time for this identifier before -- set one
            log.debug("setNextSyncDelay: first time setting sync delay for " + identifier + ", choosing a random delay " +
                    "between 0 and " + delay, null);

            // Only the first delay for an identifier is scaled by jitter. For example, a 60000 ms
            // delay with jitter 0.5 becomes 30000 ms. Later delays are used unscaled.
            delay = (long)(jitter * (double)delay);
        }

        log.debug("setNextSyncDelay: " + identifier + " : " + delay, null);
        pendingDelays.put(identifier, delay);
    }
}
