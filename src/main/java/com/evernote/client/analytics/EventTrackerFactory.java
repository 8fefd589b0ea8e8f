package com.evernote.client.analytics;

import com.evernote.android.arch.common.clock.Clock;

import java.util.Random;

/**
 * Builds a new EventTrackerImpl on each get(), taking a fresh Random and Clock from the providers
 * each time.
 */
public final class EventTrackerFactory implements f.c.b {
  private final j.a.a<Random> randomProvider;
  private final j.a.a<Clock> clockProvider;

  public EventTrackerFactory(j.a.a<Random> randomProvider, j.a.a<Clock> clockProvider) {
    this.randomProvider = randomProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public Object get() {
    return new EventTrackerImpl(randomProvider.get(), clockProvider.get());
  }
}
