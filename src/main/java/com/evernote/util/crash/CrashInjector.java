/*
 * Fills the logFlusher and cleaner fields of a FatalExceptionHandler. injectMembers pulls one
 * instance from each provider and passes it to the two static setters, which can also be called
 * directly with ready instances.
 */
package com.evernote.util.crash;

import com.evernote.android.log.LogFlusher;

import com.evernote.settings.PrefsCleaner;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CrashInjector implements MembersInjector<FatalExceptionHandler> {
    private final Provider<LogFlusher> logFlusherProvider;
    private final Provider<PrefsCleaner> prefsCleanerProvider;

    public CrashInjector(Provider<LogFlusher> logFlusherProvider, Provider<PrefsCleaner> prefsCleanerProvider) {
        this.logFlusherProvider = logFlusherProvider;
        this.prefsCleanerProvider = prefsCleanerProvider;
    }

    @Override
    public void injectMembers(FatalExceptionHandler target) {
        // Each call asks the providers again, so the providers' own scoping decides whether
        // different targets share an instance.
        setLogger(target, logFlusherProvider.get());
        setReportConfig(target, prefsCleanerProvider.get());
    }

    public static void setLogger(FatalExceptionHandler target, LogFlusher logFlusher) {
        target.logFlusher = logFlusher;
    }

    public static void setReportConfig(FatalExceptionHandler target, PrefsCleaner prefsCleaner) {
        target.cleaner = prefsCleaner;
    }
}
