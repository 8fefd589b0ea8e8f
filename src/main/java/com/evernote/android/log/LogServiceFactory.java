package com.evernote.android.log;

import android.content.Context;

import com.evernote.android.arch.appstart.AppProcess;
import com.evernote.di.provides.ReleaseType;

import java.io.File;
import java.util.Map;

/**
 * Despite the class name, get returns a new NoteApplyJob on each call.
 */
public final class LogServiceFactory implements f.c.b {

  private final j.a.a<Context> contextProvider;

  private final j.a.a<LogSettings> settingsProvider;

  private final j.a.a<ReleaseType> clientProvider;

  private final j.a.a<Map<AppProcess, File>> fileMapProvider;

  private final j.a.a<i.a.a0> schedulerProvider;

  public LogServiceFactory(
      j.a.a<Context> p1,
      j.a.a<LogSettings> p2,
      j.a.a<ReleaseType> p3,
      j.a.a<Map<AppProcess, File>> p4,
      j.a.a<i.a.a0> p5) {
    contextProvider = p1;
    settingsProvider = p2;
    clientProvider = p3;
    fileMapProvider = p4;
    schedulerProvider = p5;
  }

  @Override
  public Object get() {

    // The argument order must match the NoteApplyJob constructor: context, settings, release type,
    // file map, scheduler.
    j.a.a<Context> c = contextProvider;
    j.a.a<LogSettings> s = settingsProvider;
    j.a.a<ReleaseType> r = clientProvider;
    j.a.a<Map<AppProcess, File>> f = fileMapProvider;
    j.a.a<i.a.a0> sc = schedulerProvider;

    return new NoteApplyJob(c.get(), s.get(), r.get(), f.get(), sc.get());
  }
}
