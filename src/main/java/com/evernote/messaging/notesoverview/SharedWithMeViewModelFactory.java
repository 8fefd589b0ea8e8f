package com.evernote.messaging.notesoverview;

import com.evernote.client.analytics.EventTracker;

/**
 * @see SharedWithMeViewModel
 */
public final class SharedWithMeViewModelFactory implements f.c.b {
    /**
     * Each dependency is resolved from its provider on every get(), so each call builds a fresh
     * view model.
     */
    private final j.a.a<NoteGroupFactory> dataSourceProvider;

    private final j.a.a<EventTracker> clientPrefsProvider;

    private final j.a.a<GroupOrderProvider> orderProviderProvider;

    private final j.a.a<i.a.a0> schedulerProvider;

    public SharedWithMeViewModelFactory(
            j.a.a<NoteGroupFactory> dataSourceProvider,
            j.a.a<EventTracker> clientPrefsProvider,
            j.a.a<GroupOrderProvider> orderProviderProvider,
            j.a.a<i.a.a0> schedulerProvider) {
        this.dataSourceProvider = dataSourceProvider;
        this.clientPrefsProvider = clientPrefsProvider;
        this.orderProviderProvider = orderProviderProvider;
        this.schedulerProvider = schedulerProvider;
    }

    /**
     * Argument order must match the SharedWithMeViewModel constructor: groups, tracker, order,
     * scheduler.
     */
    @Override
    public Object get() {
        return new SharedWithMeViewModel(
                dataSourceProvider.get(),
                clientPrefsProvider.get(),
                orderProviderProvider.get(),
                schedulerProvider.get());
    }
}
