/*
 * Singleton factory that creates a new ModuleService on every get() call, with a not-null check
 * applied to the result before it is returned.
 */
package com.evernote;

import app.inject.Factory;
import app.market.CursorUtils;

public final class ModuleServiceFactory implements Factory<ModuleService> {
    private static final ModuleServiceFactory INSTANCE = new ModuleServiceFactory();

    public static ModuleServiceFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public ModuleService get() {
        ModuleService service = new ModuleService();
        CursorUtils.checkNotNull(service, "Cannot return null from a non-@Nullable @Provides method");
        return service;
    }
}
