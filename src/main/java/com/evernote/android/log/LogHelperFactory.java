package com.evernote.android.log;

import com.evernote.android.arch.appstart.AppProcess;

import java.io.File;
import java.util.Map;

/**
 * Builds a new LogHelper on every get call, with no caching.
 */
public final class LogHelperFactory implements dagger.internal.Factory {

  private final javax.inject.Provider<AppProcess> appStateProvider;

  private final javax.inject.Provider<Map<AppProcess, File>> filesProvider;

  public LogHelperFactory(
      javax.inject.Provider<AppProcess> provider1,
      javax.inject.Provider<Map<AppProcess, File>> provider2) {
    appStateProvider = provider1;
    filesProvider = provider2;
  }

  @Override
  public Object get() {

    // Each provider is resolved at call time, so it yields whatever value is current for each new
    // instance.
    javax.inject.Provider<AppProcess> p0 = appStateProvider;
    javax.inject.Provider<Map<AppProcess, File>> p1 = filesProvider;

    return new LogHelper(p0.get(), p1.get());
  }
}
