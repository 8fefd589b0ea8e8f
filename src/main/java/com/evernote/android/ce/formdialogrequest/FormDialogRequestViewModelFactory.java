package com.evernote.android.ce.formdialogrequest;

import com.evernote.android.ce.event.FormDialogRequest;

/**
 * Every get() call builds a new view model around the request the provider currently holds.
 */
public final class FormDialogRequestViewModelFactory implements f.c.b {
  private final j.a.a<FormDialogRequest> requestProvider;

  public FormDialogRequestViewModelFactory(j.a.a<FormDialogRequest> requestProvider) {
    this.requestProvider = requestProvider;
  }

  @Override
  public Object get() {
    j.a.a<FormDialogRequest> requestProvider = this.requestProvider;
    return new FormDialogRequestViewModel(requestProvider.get());
  }
}
