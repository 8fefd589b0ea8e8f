/*
 * Creates a new UriSource on each get call, reading the current SyncConfig and Uri from their
 * providers at that moment rather than caching them.
 */
package com.evernote.sync.uri;

import android.net.Uri;

import app.inject.Factory;

import javax.inject.Provider;

public final class UriSourceFactory implements Factory {
  private final Provider<SyncConfig> config;
  private final Provider<Uri> uri;

  public UriSourceFactory(final Provider<SyncConfig> config, final Provider<Uri> uri) {
    this.config = config;
    this.uri = uri;
  }

  @Override
  public Object get() {
    return new UriSource(config.get(), uri.get());
  }
}
