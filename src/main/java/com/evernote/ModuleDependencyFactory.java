/*
 * Singleton factory that makes a new ModuleDependency on every get() call and checks that the
 * result is not null before returning it.
 */
package com.evernote;

import app.inject.Factory;
import app.market.CursorUtils;

public final class ModuleDependencyFactory implements Factory<ModuleDependency> {
    private static final ModuleDependencyFactory INSTANCE = new ModuleDependencyFactory();

    public static ModuleDependencyFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public ModuleDependency get() {
        ModuleDependency dependency = new ModuleDependency();
        // Kept to match the not-null contract of a non-@Nullable provider, even though a
        // constructor result cannot be null.
        CursorUtils.checkNotNull(dependency, "Cannot return null from a non-@Nullable @Provides method");
        return dependency;
    }
}
