/*
 * Describes one job to run, with every setting kept in a Builder that the request owns. startMs
 * and endMs are delays from the time of scheduling, not clock times. JobManager assigns the id
 * through withId and keeps the request as JSON through toJson and fromJson. After a RESCHEDULE
 * result, it plants the copy that rescheduled makes, whose window is moved to the backoff. Two
 * requests are equal when their ids are.
 */
package com.evernote.android.job;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.job.util.support.PersistableBundleCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A job to run: its tag, when (an exact delay or a window), what it needs, and its extras.
 * {@link #schedule()} hands it to the {@link JobManager}.
 */
public final class JobRequest {

    public enum NetworkType {
        ANY, CONNECTED, UNMETERED, NOT_ROAMING, METERED
    }

    /** Backoff of a job that asked to be rescheduled: the delay doubles with each failure, up to 5 hours. */
    static final long BACKOFF_MS = 30_000L;
    static final long MAX_BACKOFF_MS = 5 * 60 * 60 * 1000L;

    private final Builder builder;
    private int failureCount;
    private long scheduledAt;

    private JobRequest(Builder builder) {
        this.builder = builder;
    }

    public int getJobId() {
        return builder.id;
    }

    @NonNull
    public String getTag() {
        return builder.tag;
    }

    public long getStartMs() {
        return builder.startMs;
    }

    public long getEndMs() {
        return builder.endMs;
    }

    public boolean isExact() {
        return builder.exact;
    }

    public NetworkType requiredNetworkType() {
        return builder.networkType;
    }

    public boolean requiresCharging() {
        return builder.requiresCharging;
    }

    public boolean requiresDeviceIdle() {
        return builder.requiresDeviceIdle;
    }

    public boolean requiresBatteryNotLow() {
        return builder.requiresBatteryNotLow;
    }

    public boolean requiresStorageNotLow() {
        return builder.requiresStorageNotLow;
    }

    public boolean isUpdateCurrent() {
        return builder.updateCurrent;
    }

    @NonNull
    public PersistableBundleCompat getExtras() {
        return builder.extras;
    }

    @NonNull
    public Bundle getTransientExtras() {
        return builder.transientExtras;
    }

    public int getFailureCount() {
        return failureCount;
    }

    public long getScheduledAt() {
        return scheduledAt;
    }

    /** The delay before a rescheduled run: {@link #BACKOFF_MS} doubled for each failure so far. */
    long getBackoffOffset() {
        // Shifts by failureCount - 1, capped at 20 so the long cannot overflow, then clamps
        // between BACKOFF_MS and MAX_BACKOFF_MS. Failure 1 gives 30,000 ms and failure 2 gives
        // 60,000 ms. Failure 10 gives 30000 << 9 = 15,360,000 ms. From failure 11 on, 30000 << 10
        // = 30,720,000 exceeds the cap, so the result is 18,000,000 ms.
        long offset = BACKOFF_MS << Math.min(failureCount - 1, 20);
        return Math.min(Math.max(offset, BACKOFF_MS), MAX_BACKOFF_MS);
    }

    /** Schedules this request and returns its job id. */
    public int schedule() {
        // Throws when JobManager.create has not been called yet.
        return JobManager.instance().schedule(this);
    }

    JobRequest withId(int id, long now) {
        // Changes this request's own builder; JobManager calls this only for a request that has no
        // id yet.
        builder.id = id;
        scheduledAt = now;
        return this;
    }

    /** The copy that runs again after a failure, its window moved by the backoff. */
    JobRequest rescheduled(long now) {
        // The copy keeps the id, tag, constraints and a copy of the extras; only the failure
        // count, window and scheduling time change.
        JobRequest request = new JobRequest(new Builder(builder));
        request.failureCount = failureCount + 1;
        long backoff = request.getBackoffOffset();
        request.builder.startMs = backoff;
        // The window keeps its length and starts at the backoff. A window of 1000..61000 ms
        // becomes 30000..90000 ms after the first failure, and an exact request keeps start equal
        // to end.
        request.builder.endMs = backoff + Math.max(0, builder.endMs - builder.startMs);
        request.scheduledAt = now;
        return request;
    }

    String toJson() {
        try {
            // Transient extras and the update-current flag are not written, so a request read back
            // has an empty Bundle and false for them.
            return new JSONObject()
                    .put("id", builder.id)
                    .put("tag", builder.tag)
                    .put("start", builder.startMs)
                    .put("end", builder.endMs)
                    .put("exact", builder.exact)
                    .put("network", builder.networkType.name())
                    .put("charging", builder.requiresCharging)
                    .put("idle", builder.requiresDeviceIdle)
                    .put("battery", builder.requiresBatteryNotLow)
                    .put("storage", builder.requiresStorageNotLow)
                    .put("extras", builder.extras.saveToJson())
                    .put("failures", failureCount)
                    .put("scheduledAt", scheduledAt)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JobRequest fromJson(String text) throws JSONException {
        // Every key is required: a missing one throws JSONException, and an unknown network name
        // makes valueOf throw IllegalArgumentException.
        JSONObject json = new JSONObject(text);
        // The Builder constructor rejects an empty tag here as well.
        Builder builder = new Builder(json.getString("tag"));
        builder.id = json.getInt("id");
        builder.startMs = json.getLong("start");
        builder.endMs = json.getLong("end");
        builder.exact = json.getBoolean("exact");
        builder.networkType = NetworkType.valueOf(json.getString("network"));
        builder.requiresCharging = json.getBoolean("charging");
        builder.requiresDeviceIdle = json.getBoolean("idle");
        builder.requiresBatteryNotLow = json.getBoolean("battery");
        builder.requiresStorageNotLow = json.getBoolean("storage");
        builder.extras = PersistableBundleCompat.fromJson(json.getString("extras"));
        JobRequest request = new JobRequest(builder);
        request.failureCount = json.getInt("failures");
        request.scheduledAt = json.getLong("scheduledAt");
        return request;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so all requests not yet given an id (0) are equal and share
        // hash 0.
        return o instanceof JobRequest && ((JobRequest) o).builder.id == builder.id;
    }

    @Override
    public int hashCode() {
        return builder.id;
    }

    @NonNull
    @Override
    public String toString() {
        return "request{id=" + builder.id + ", tag=" + builder.tag + "}";
    }

    public static final class Builder {
        private int id;
        private final String tag;
        /**
         * -1 marks that neither a window nor an exact delay was set; build refuses it.
         */
        private long startMs = -1;
        private long endMs = -1;
        private boolean exact;
        private NetworkType networkType = NetworkType.ANY;
        private boolean requiresCharging;
        private boolean requiresDeviceIdle;
        private boolean requiresBatteryNotLow;
        private boolean requiresStorageNotLow;
        private boolean updateCurrent;
        private PersistableBundleCompat extras = new PersistableBundleCompat();
        /**
         * Replaced by a new Bundle copy when setTransientExtras is called.
         */
        private Bundle transientExtras = Bundle.EMPTY;

        public Builder(@NonNull String tag) {
            if (tag.isEmpty()) {
                throw new IllegalArgumentException("tag must not be empty");
            }
            this.tag = tag;
        }

        Builder(@NonNull Builder other) {
            // Goes through the public constructor, so the tag is checked again.
            this(other.tag);
            id = other.id;
            startMs = other.startMs;
            endMs = other.endMs;
            exact = other.exact;
            networkType = other.networkType;
            requiresCharging = other.requiresCharging;
            requiresDeviceIdle = other.requiresDeviceIdle;
            requiresBatteryNotLow = other.requiresBatteryNotLow;
            requiresStorageNotLow = other.requiresStorageNotLow;
            updateCurrent = other.updateCurrent;
            // Extras are copied so the two builders do not share one bundle, while transient
            // extras are shared.
            extras = new PersistableBundleCompat(other.extras);
            transientExtras = other.transientExtras;
        }

        /** Runs the job once, between startMs and endMs from now. */
        public Builder setExecutionWindow(long startMs, long endMs) {
            // A start of 0 is allowed, and start may equal end.
            if (startMs < 0 || endMs < startMs) {
                throw new IllegalArgumentException("bad window " + startMs + ".." + endMs);
            }
            this.startMs = startMs;
            this.endMs = endMs;
            this.exact = false;
            return this;
        }

        /** Runs the job once, exactly this long from now. */
        public Builder setExact(long delayMs) {
            // Zero is rejected here, unlike a window starting at 0.
            if (delayMs <= 0) {
                throw new IllegalArgumentException("delay must be positive");
            }
            this.startMs = delayMs;
            this.endMs = delayMs;
            this.exact = true;
            return this;
        }

        public Builder setRequiredNetworkType(@NonNull NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setRequiresCharging(boolean value) {
            this.requiresCharging = value;
            return this;
        }

        public Builder setRequiresDeviceIdle(boolean value) {
            this.requiresDeviceIdle = value;
            return this;
        }

        public Builder setRequiresBatteryNotLow(boolean value) {
            this.requiresBatteryNotLow = value;
            return this;
        }

        public Builder setRequiresStorageNotLow(boolean value) {
            this.requiresStorageNotLow = value;
            return this;
        }

        /** With true, scheduling replaces every pending request of the same tag. */
        public Builder setUpdateCurrent(boolean value) {
            this.updateCurrent = value;
            return this;
        }

        public Builder setExtras(@NonNull PersistableBundleCompat extras) {
            // Stores a copy, so later changes to the passed bundle do not reach the request.
            this.extras = new PersistableBundleCompat(extras);
            return this;
        }

        /** Extras handed to the run but not kept with the request. */
        public Builder setTransientExtras(@NonNull Bundle extras) {
            this.transientExtras = new Bundle(extras);
            return this;
        }

        public PersistableBundleCompat getExtras() {
            return extras;
        }

        public JobRequest build() {
            if (startMs < 0) {
                throw new IllegalArgumentException("set an exact delay or an execution window");
            }
            // Builds from a copy of this builder, so the builder can be changed and built again
            // without touching this request.
            return new JobRequest(new Builder(this));
        }
    }
}
