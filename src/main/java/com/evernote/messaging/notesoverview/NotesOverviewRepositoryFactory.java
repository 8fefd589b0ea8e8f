/*
 * Builds a new NoteGroupFactory on each get() call. It takes a Context and a MessageUtil from its
 * two providers at that moment, not when the factory is constructed.
 */
package com.evernote.messaging.notesoverview;

import android.content.Context;

import com.evernote.messaging.MessageUtil;

public final class NotesOverviewRepositoryFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Context> contextProvider;

  private final javax.inject.Provider<MessageUtil> messageUtilProvider;

  public NotesOverviewRepositoryFactory(
      javax.inject.Provider<Context> contextProvider,
      javax.inject.Provider<MessageUtil> messageUtilProvider) {
    this.contextProvider = contextProvider;
    this.messageUtilProvider = messageUtilProvider;
  }

  @Override
  public Object get() {
    return new NoteGroupFactory(contextProvider.get(), messageUtilProvider.get());
  }
}
