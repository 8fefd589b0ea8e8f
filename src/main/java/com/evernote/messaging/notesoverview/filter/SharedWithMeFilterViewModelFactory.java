package com.evernote.messaging.notesoverview.filter;

import com.evernote.messaging.MessageUtil;

/**
 * Factory that creates {@link SharedWithMeFilterViewModel} instances with their dependencies.
 */
public final class SharedWithMeFilterViewModelFactory implements f.c.b {
    /**
     * MessageUtil is fetched from the provider each time a view model is built.
     */
    private final j.a.a<MessageUtil> messageUtilProvider;

    public SharedWithMeFilterViewModelFactory(j.a.a<MessageUtil> messageUtilProvider) {
        this.messageUtilProvider = messageUtilProvider;
    }

    @Override
    public Object get() {
        return new SharedWithMeFilterViewModel(messageUtilProvider.get());
    }
}
