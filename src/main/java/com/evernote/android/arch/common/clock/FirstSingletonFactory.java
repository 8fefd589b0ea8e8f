package com.evernote.android.arch.common.clock;

public final class FirstSingletonFactory implements dagger.internal.Factory {
    private static final FirstSingletonFactory INSTANCE = new FirstSingletonFactory();

    public static FirstSingletonFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        SystemClock2 systemClock2 = SystemClock2.INSTANCE;
        dagger.internal.Preconditions.checkNotNull(systemClock2, "Cannot return null from a non-@Nullable @Provides method");
        return systemClock2;
    }
}
