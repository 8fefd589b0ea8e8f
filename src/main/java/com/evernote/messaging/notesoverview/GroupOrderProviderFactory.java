/*
 * Holds one shared factory instance whose get() builds a new GroupOrderProvider on every call.
 * Callers share the factory, but each call gets its own provider.
 */
package com.evernote.messaging.notesoverview;

/**
 * Shared factory that creates {@link GroupOrderProvider} instances.
 */
public final class GroupOrderProviderFactory implements dagger.internal.Factory {

    private static final GroupOrderProviderFactory INSTANCE = new GroupOrderProviderFactory();

    public static GroupOrderProviderFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Object get() {
        return new GroupOrderProvider();
    }
}
