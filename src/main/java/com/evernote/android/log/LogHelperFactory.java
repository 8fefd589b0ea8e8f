package com.evernote.android.log;

import com.evernote.android.arch.appstart.AppProcess;

import java.io.File;
import java.util.Map;

/**
 * Builds a new LogHelper on every get call, with no caching.
 */
public final class LogHelperFactory implements f.c.b {

  private final j.a.a<AppProcess> appStateProvider;

  private final j.a.a<Map<AppProcess, File>> filesProvider;

  public LogHelperFactory(
      j.a.a<AppProcess> provider1,
      j.a.a<Map<AppProcess, File>> provider2) {
    appStateProvider = provider1;
    filesProvider = provider2;
  }

  @Override
  public Object get() {

    // Each provider is resolved at call time, so it yields whatever value is current for each new
    // instance.
    j.a.a<AppProcess> p0 = appStateProvider;
    j.a.a<Map<AppProcess, File>> p1 = filesProvider;

    return new LogHelper(p0.get(), p1.get());
  }
}
