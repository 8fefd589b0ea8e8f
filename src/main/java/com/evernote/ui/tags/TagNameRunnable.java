/*
 * Runnable that, when executed, passes its stored tag guid to the host's tags list fragment for
 * handling.
 */
package com.evernote.ui.tags;

class TagNameRunnable implements Runnable {
  final String tagGuid;
  final TagsListFragment.Host fragment;
  TagNameRunnable(TagsListFragment.Host fragment, String tagGuid) {
    this.fragment = fragment;
    this.tagGuid = tagGuid;
  }

  @Override
  public void run() {
    fragment.tagsListFragment.handleTagGuid(tagGuid);
  }
}
