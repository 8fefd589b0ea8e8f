/*
 * Supplies ReleaseType.CURRENT through both the static provideCurrent and get on the shared
 * instance; the null check throws if that constant is null.
 */
package com.evernote.di.provides;

import app.inject.Factory;

public final class CurrentEnumProvider implements Factory<ReleaseType> {
    private static final CurrentEnumProvider INSTANCE = new CurrentEnumProvider();

    public static CurrentEnumProvider getInstance() {
        return INSTANCE;
    }

    public static ReleaseType provideCurrent() {
        ReleaseType releaseType = ReleaseType.CURRENT;
        dagger.internal.Preconditions.checkNotNull(releaseType, "Cannot return null from a non-@Nullable @Provides method");
        return releaseType;
    }

    @Override
    public ReleaseType get() {
        return provideCurrent();
    }
}
