/*
 * Dagger factory that creates a fresh FormDialogRequestViewModel on each get() call from whatever
 * FormDialogRequest the provider returns then; the factory keeps no instance between calls.
 */
package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

public final class FormDialogRequestViewModelFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<FormDialogRequest> requestProvider;

  public FormDialogRequestViewModelFactory(javax.inject.Provider<FormDialogRequest> requestProvider) {
    this.requestProvider = requestProvider;
  }

  @Override
  public Object get() {
    javax.inject.Provider<FormDialogRequest> requestProvider = this.requestProvider;
    return new FormDialogRequestViewModel(requestProvider.get());
  }
}
