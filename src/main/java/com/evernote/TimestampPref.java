package com.evernote;

import com.evernote.client.AccountSettings;

/**
 * A preference that holds a time in milliseconds since the epoch.
 */
public class TimestampPref extends LongPref {

    public TimestampPref(String key, Long defaultValue) {
        super(key, defaultValue);
    }

    public TimestampPref(String key, Long defaultValue, AccountSettings owner) {
        super(key, defaultValue, owner);
    }

    public void setToNow() {
        set(System.currentTimeMillis());
    }

    /** True when at least interval ms have passed since the stored time, or when none is stored. */
    public boolean hasElapsed(long interval) {
        return !isSet() || System.currentTimeMillis() - getValue() >= interval;
    }
}
