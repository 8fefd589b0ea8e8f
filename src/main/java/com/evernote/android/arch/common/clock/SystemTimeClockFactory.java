/*
 * Supplies the SystemTimeClock object, which reads System.currentTimeMillis, to the dependency
 * graph; each get returns that same instance, and one shared factory serves all callers.
 */
package com.evernote.android.arch.common.clock;

public final class SystemTimeClockFactory implements dagger.internal.Factory {
    private static final SystemTimeClockFactory INSTANCE = new SystemTimeClockFactory();

    public static SystemTimeClockFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        SystemTimeClock systemTimeClock = SystemTimeClock.INSTANCE;
        dagger.internal.Preconditions.checkNotNull(systemTimeClock, "Cannot return null from a non-@Nullable @Provides method");
        return systemTimeClock;
    }
}
