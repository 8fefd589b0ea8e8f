/*
 * Dependency-injection factory that builds a LogHelper from the current app process and a
 * per-process log file map; both providers are resolved on every get call.
 */
package com.evernote.android.log;

import com.evernote.android.arch.appstart.AppProcess;

import java.io.File;
import java.util.Map;

public final class LogHelperFactory implements dagger.internal.Factory {

  private final javax.inject.Provider<AppProcess> processProvider;

  private final javax.inject.Provider<Map<AppProcess, File>> logFilesProvider;

  public LogHelperFactory(
      javax.inject.Provider<AppProcess> processProvider,
      javax.inject.Provider<Map<AppProcess, File>> logFilesProvider) {
    this.processProvider = processProvider;
    this.logFilesProvider = logFilesProvider;
  }

  @Override
  public Object get() {

    return new LogHelper(processProvider.get(), logFilesProvider.get());
  }
}
