package com.evernote.android.arch.common.clock;

public final class SecondSingletonFactory implements dagger.internal.Factory {
    private static final SecondSingletonFactory INSTANCE = new SecondSingletonFactory();

    public static SecondSingletonFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        DefaultClock defaultClock = DefaultClock.INSTANCE;
        dagger.internal.Preconditions.checkNotNull(defaultClock, "Cannot return null from a non-@Nullable @Provides method");
        return defaultClock;
    }
}
