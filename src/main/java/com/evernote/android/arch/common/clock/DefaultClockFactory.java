/*
 * Hands out the single DefaultClock.INSTANCE through one shared factory. If that instance is null,
 * get() throws a NullPointerException with the given message instead of returning null.
 */
package com.evernote.android.arch.common.clock;

public final class DefaultClockFactory implements dagger.internal.Factory {
    private static final DefaultClockFactory INSTANCE = new DefaultClockFactory();

    public static DefaultClockFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        DefaultClock defaultClock = DefaultClock.INSTANCE;
        dagger.internal.Preconditions.checkNotNull(defaultClock, "Cannot return null from a non-@Nullable @Provides method");
        return defaultClock;
    }
}
