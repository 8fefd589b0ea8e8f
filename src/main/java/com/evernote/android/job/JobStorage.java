/*
 * Keeps each pending job request as JSON under the key "job_" plus its id in the private
 * preferences file "evernote_jobs", next to a counter that hands out new ids. Writes go through
 * apply(), which changes the in-memory preferences at once, so a read in the same process sees a
 * write straight away. Every method is synchronized on the instance, so a read-then-write such as
 * taking the next id cannot interleave with another caller. Entries that no longer parse are
 * logged and skipped, not thrown.
 */
package com.evernote.android.job;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Keeps the pending requests (in shared preferences) so that a run in a later process finds them. */
final class JobStorage {

    private static final String PREFIX = "job_";
    private static final String NEXT_ID = "next_id";

    private final SharedPreferences preferences;

    JobStorage(Context context) {
        preferences = context.getSharedPreferences("evernote_jobs", Context.MODE_PRIVATE);
    }

    /**
     * Ids run from 1 up to Integer.MAX_VALUE and then start again at 1, so this counter never
     * hands out 0 or a negative id.
     */
    synchronized int nextJobId() {
        int id = preferences.getInt(NEXT_ID, 1);
        // The counter is stored already advanced, so the next call in this process reads id + 1
        // even before the asynchronous write reaches disk.
        preferences.edit().putInt(NEXT_ID, id == Integer.MAX_VALUE ? 1 : id + 1).apply();
        return id;
    }

    synchronized void put(JobRequest request) {
        // A request with the same job id replaces the one stored before.
        preferences.edit().putString(PREFIX + request.getJobId(), request.toJson()).apply();
    }

    synchronized JobRequest get(int id) {
        // A missing key gives null text, which parse turns into a null request.
        return parse(preferences.getString(PREFIX + id, null));
    }

    synchronized boolean remove(int id) {
        // The result tells the caller whether anything was stored under the id.
        if (!preferences.contains(PREFIX + id)) {
            return false;
        }
        preferences.edit().remove(PREFIX + id).apply();
        return true;
    }

    synchronized Set<JobRequest> getAll() {
        Set<JobRequest> requests = new HashSet<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // The counter key "next_id" lacks the prefix, so the String cast below never meets its
            // int value.
            if (entry.getKey().startsWith(PREFIX)) {
                JobRequest request = parse((String) entry.getValue());
                if (request != null) {
                    requests.add(request);
                }
            }
        }
        return requests;
    }

    /**
     * Returns null both for absent text and for text that no longer parses. A broken entry stays
     * in the preferences and is skipped again on each read.
     */
    private static JobRequest parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            return JobRequest.fromJson(json);
        } catch (JSONException e) {
            JobConfig.log(android.util.Log.ERROR, "Dropping a broken job request " + json, e);
            return null;
        }
    }
}
