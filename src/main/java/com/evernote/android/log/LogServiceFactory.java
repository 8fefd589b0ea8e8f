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

  private final javax.inject.Provider<FileTreeFactory> settingsProvider;

  private final javax.inject.Provider<ReleaseType> clientProvider;

  private final javax.inject.Provider<Map<AppProcess, File>> fileMapProvider;

  private final javax.inject.Provider<io.reactivex.Scheduler> schedulerProvider;

  public LogServiceFactory(
      javax.inject.Provider<Context> p1,
      javax.inject.Provider<FileTreeFactory> p2,
      javax.inject.Provider<ReleaseType> p3,
      javax.inject.Provider<Map<AppProcess, File>> p4,
      javax.inject.Provider<io.reactivex.Scheduler> p5) {
    contextProvider = p1;
    settingsProvider = p2;
    clientProvider = p3;
    fileMapProvider = p4;
    schedulerProvider = p5;
  }

  @Override
  public Object get() {

    // The argument order must match the LogManager constructor: context, file tree factory, release type,
    // file map, scheduler.
    javax.inject.Provider<Context> c = contextProvider;
    javax.inject.Provider<FileTreeFactory> s = settingsProvider;
    javax.inject.Provider<ReleaseType> r = clientProvider;
    javax.inject.Provider<Map<AppProcess, File>> f = fileMapProvider;
    javax.inject.Provider<io.reactivex.Scheduler> sc = schedulerProvider;

    return new LogManager(c.get(), s.get(), r.get(), f.get(), sc.get());
  }
}
