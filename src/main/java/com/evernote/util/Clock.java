package com.evernote.util;

/**
 * The time now, in milliseconds since the epoch.
 */
public interface Clock {
    long currentTimeMillis();

    /** The system clock. */
    Clock SYSTEM = System::currentTimeMillis;
}
