/*
 * Builds an EventTrackerImpl on each get() call from whatever Random and Clock the two providers
 * hand out at that moment, so every call creates a new tracker.
 */
package com.evernote.client.analytics;

import com.evernote.android.arch.common.clock.Clock;

import java.util.Random;

public final class EventTrackerFactory implements dagger.internal.Factory {
  private final javax.inject.Provider<Random> randomProvider;
  private final javax.inject.Provider<Clock> clockProvider;

  public EventTrackerFactory(javax.inject.Provider<Random> randomProvider, javax.inject.Provider<Clock> clockProvider) {
    this.randomProvider = randomProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public Object get() {
    return new EventTrackerImpl(randomProvider.get(), clockProvider.get());
  }
}
