/*
 * Dependency-injection factory that holds five providers and, on each get, resolves every one of
 * them and passes the results into the LogManager constructor.
 */
package com.evernote.android.log;

import android.content.Context;

import com.evernote.android.arch.appstart.AppProcess;
import com.evernote.di.provides.ReleaseType;

import java.io.File;
import java.util.Map;

/**
 * get returns a new LogManager on each call.
 */
public final class LogServiceFactory implements dagger.internal.Factory {

  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<FileTreeFactory> fileTreeFactoryProvider;

  private final javax.inject.Provider<ReleaseType> releaseTypeProvider;

  /**
   * Maps each app process to a file, the same shape of map that LogHelperFactory consumes.
   */
  private final javax.inject.Provider<Map<AppProcess, File>> fileMapProvider;

  private final javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider;

  /**
   * Only stores the providers; nothing is resolved until get is called.
   */
  public LogServiceFactory(
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<FileTreeFactory> fileTreeFactoryProvider,
      javax.inject.Provider<ReleaseType> releaseTypeProvider,
      javax.inject.Provider<Map<AppProcess, File>> fileMapProvider,
      javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider) {
    this.contextProvider = contextProvider;
    this.fileTreeFactoryProvider = fileTreeFactoryProvider;
    this.releaseTypeProvider = releaseTypeProvider;
    this.fileMapProvider = fileMapProvider;
    this.schedulerProvider = schedulerProvider;
  }

  /**
   * Values are read from the providers at call time, not at construction, so the new manager
   * receives whatever each provider returns at that moment.
   */
  @Override
  public Object get() {

    // The argument order must match the LogManager constructor: context, file tree factory, release type,
    // file map, scheduler.
    return new LogManager(contextProvider.get(), fileTreeFactoryProvider.get(), releaseTypeProvider.get(), fileMapProvider.get(), schedulerProvider.get());
  }
}
