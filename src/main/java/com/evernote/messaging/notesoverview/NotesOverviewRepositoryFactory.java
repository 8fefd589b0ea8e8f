package com.evernote.messaging.notesoverview;

import android.content.Context;

import com.evernote.messaging.MessageUtil;

/**
 * Despite its name this factory builds a NoteGroupFactory, resolving context and MessageUtil per
 * call.
 */
public final class NotesOverviewRepositoryFactory implements f.c.b {
  private final j.a.a<Context> contextProvider;

  private final j.a.a<MessageUtil> messageUtilProvider;

  public NotesOverviewRepositoryFactory(
      j.a.a<Context> contextProvider,
      j.a.a<MessageUtil> messageUtilProvider) {
    this.contextProvider = contextProvider;
    this.messageUtilProvider = messageUtilProvider;
  }

  @Override
  public Object get() {
    return new NoteGroupFactory(contextProvider.get(), messageUtilProvider.get());
  }
}
