/*
 * Holds two public, mutable URIs: first from draftUri, second from sourceUri.
 */
package com.evernote.note.composer.draft;

import android.net.Uri;

public class UriPair {

  public Uri first;
  public Uri second;

  public UriPair(Uri draftUri, Uri sourceUri) {
    this.first = draftUri;
    this.second = sourceUri;
  }
}
