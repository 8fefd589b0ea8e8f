/*
 * Builds a new SharedWithMeViewModel on each get() call. It resolves all four dependencies from
 * the held providers at that moment: a NoteGroupFactory as the data source, an EventTracker, a
 * GroupOrderProvider for the sort order and an RxJava Scheduler.
 */
package com.evernote.messaging.notesoverview;

import com.evernote.client.analytics.EventTracker;

/**
 * @see SharedWithMeViewModel
 */
public final class SharedWithMeViewModelFactory implements dagger.internal.Factory {
    private final javax.inject.Provider<NoteGroupFactory> dataSourceProvider;

    /**
     * Supplies the EventTracker, which is passed as the view model's second constructor argument.
     */
    private final javax.inject.Provider<EventTracker> clientPrefsProvider;

    private final javax.inject.Provider<GroupOrderProvider> orderProviderProvider;

    private final javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider;

    public SharedWithMeViewModelFactory(
            javax.inject.Provider<NoteGroupFactory> dataSourceProvider,
            javax.inject.Provider<EventTracker> clientPrefsProvider,
            javax.inject.Provider<GroupOrderProvider> orderProviderProvider,
            javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider) {
        this.dataSourceProvider = dataSourceProvider;
        this.clientPrefsProvider = clientPrefsProvider;
        this.orderProviderProvider = orderProviderProvider;
        this.schedulerProvider = schedulerProvider;
    }

    @Override
    public Object get() {
        // The argument order must match the SharedWithMeViewModel constructor: data source,
        // tracker, order provider, scheduler.
        return new SharedWithMeViewModel(
                dataSourceProvider.get(),
                clientPrefsProvider.get(),
                orderProviderProvider.get(),
                schedulerProvider.get());
    }
}
