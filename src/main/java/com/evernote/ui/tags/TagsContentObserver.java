/*
 * Content observer that, on data changes, refreshes the tags list fragment, or only marks a
 * refresh as pending while the fragment's viewState is 0.
 */
package com.evernote.ui.tags;

import android.database.ContentObserver;
import android.os.Handler;

class TagsContentObserver extends ContentObserver {
  final TagsListFragment f;
  TagsContentObserver(TagsListFragment f, Handler handler) {
    super(handler);
    this.f = f;
  }

  @Override
  public void onChange(boolean selfChange) {
    if (f.viewState == 0) {
      // Refresh later instead of now
      f.refreshPending = true;
      return;
    }

    f.refreshList();
  }
}
