package com.evernote.di.lazy;

import app.inject.Factory;
import i.a.a0;
import kotlin.Lazy;

/**
 * Provides the main-thread scheduler taken from a shared Lazy.
 */
public final class LazyValueProvider implements Factory<a0> {
    private static final LazyValueProvider INSTANCE = new LazyValueProvider();

    public static LazyValueProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public a0 get() {
        // The Lazy value is computed on first access and reused after that.
        Lazy lazy = MainThreadScheduler.getLazyFactory();
        a0 provideMainThreadScheduler = (a0) lazy.getValue();
        // Fails if the scheduler resolves to null.
        e.s.z.a.a.t(provideMainThreadScheduler, "Cannot return null from a non-@Nullable @Provides method");
        return provideMainThreadScheduler;
    }
}
