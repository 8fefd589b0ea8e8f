/*
 * Builds a new SharedWithMeFilterViewModel on every get() call. It fetches the MessageUtil from
 * its provider at call time, not when the factory is created.
 */
package com.evernote.messaging.notesoverview.filter;

import com.evernote.messaging.MessageUtil;

/**
 * Factory that creates {@link SharedWithMeFilterViewModel} instances with their dependencies.
 */
public final class SharedWithMeFilterViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<MessageUtil> messageUtilProvider;

    public SharedWithMeFilterViewModelFactory(javax.inject.Provider<MessageUtil> messageUtilProvider) {
        this.messageUtilProvider = messageUtilProvider;
    }

    @Override
    public Object get() {
        return new SharedWithMeFilterViewModel(messageUtilProvider.get());
    }
}
