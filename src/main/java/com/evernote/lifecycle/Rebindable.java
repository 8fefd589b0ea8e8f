package com.evernote.lifecycle;

import androidx.annotation.NonNull;

/**
 * Implemented by an activity or fragment whose bound observables need rebinding when it becomes
 * visible again.
 */
public interface Rebindable {

  /**
   * Called once for every observable key registered for this activity or fragment.
   *
   * @param key the key the observable was registered with.
   */
  void onRebindObservable(@NonNull String key);
}
