/*
 * Hands out the main-thread Scheduler held by the Kotlin Lazy from
 * MainThreadScheduler.getLazyFactory, which computes it on first access, and throws if that value
 * is null.
 */
package com.evernote.di.lazy;

import app.inject.Factory;
import io.reactivex.Scheduler;
import kotlin.Lazy;

public final class LazyValueProvider implements Factory<Scheduler> {
    private static final LazyValueProvider INSTANCE = new LazyValueProvider();

    public static LazyValueProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public Scheduler get() {
        Lazy lazy = MainThreadScheduler.getLazyFactory();
        Scheduler provideMainThreadScheduler = (Scheduler) lazy.getValue();
        dagger.internal.Preconditions.checkNotNull(provideMainThreadScheduler, "Cannot return null from a non-@Nullable @Provides method");
        return provideMainThreadScheduler;
    }
}
