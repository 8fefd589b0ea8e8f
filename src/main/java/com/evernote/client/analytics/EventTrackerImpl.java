/*
 * Implements the tracker by passing plain events to EventTracker2 with value 0 and passing data
 * warehouse events straight through. It also decides, on an io thread, whether events should go to
 * Google Analytics. That decision is cached in two AppPrefs entries: a next-check timestamp and
 * the last answer. Once the timestamp has passed, a new one is drawn at a random point up to one
 * day ahead. The answer is then fetched again, from the open session or, for a closed account,
 * from the utility service's config values.
 */
package com.evernote.client.analytics;

import androidx.annotation.NonNull;

import app.text.TextHelpers;

import com.evernote.AppPrefs;
import com.evernote.android.arch.common.clock.Clock;
import com.evernote.client.AbstractAccount;
import com.evernote.client.EvernoteService;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.auth.BootstrapProfile;
import com.evernote.messages2.ConfigValuesRequest;
import com.evernote.messages2.UtilityStoreClient;
import com.evernote.ui.helper.BootstrapProfileManager;
import com.evernote.util.condition.HttpClients;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class EventTrackerImpl implements EventTracker {
  private final Random random;
  private final Clock clock;

  public EventTrackerImpl(Random random, Clock clock) {
    this.random = random;
    this.clock = clock;
  }

  @Override
  public Single<Boolean> shouldWriteEventsToGoogleAnalytics(final @NonNull AbstractAccount account) {
    return Single.fromCallable(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        boolean shouldWriteEventsToGas;

        // The check runs only once the stored next-check time is strictly earlier than the clock;
        // when the two are equal, the cached answer is returned.
        if (AppPrefs.writeEventsToGaCheckedTimestamp.value() < clock.now()) {
          // figure out what we should do next using the following pseudocode:
          // every check_interval, nextCheckTimestamp = now + (rand(full_range)/full_range) * check_interval

          long randomIntervalToNextCheck = (long) ((double) (random.nextInt(EventTracker.FULL_RANGE)
              / (double) EventTracker.FULL_RANGE) * TimeUnit.DAYS.toMillis(1));
          // nextInt(10000) yields 0 to 9999, so the delay runs from 0 to just under one day; for
          // example, 5000 gives 0.5 × 86,400,000 = 43,200,000 ms, or 12 hours. The timestamp is
          // saved before the lookup, so a lookup that throws still pushes the next check out.
          AppPrefs.writeEventsToGaCheckedTimestamp.setValue(clock.now() + randomIntervalToNextCheck);

          if (account.isOpen()) {
            shouldWriteEventsToGas = EvernoteService.getSessionForAccount(account).isWriteEventsToGoogleAnalyticsEnabled();
          } else {
            // Blocks this io thread until the bootstrap profile observable emits. firstOrError
            // fails the Single if the observable completes without emitting.
            BootstrapProfile profile = BootstrapProfileManager.getInstance()
                .getProfileObservable()
                .firstOrError()
                .blockingGet();

            final String host = profile.getSettings().getServiceHost();
            final String url = TextHelpers.newBuilderWith("https://").append(host).append("/utility").toString();
            final UtilityStoreClient us = EvernoteStoreUtils.createUtilityClient(url, HttpClients.getUserAgent());

            final ConfigValuesRequest cvr = new ConfigValuesRequest();
            cvr.addToKeys("en.clients.writeEventsToGoogleAnalytics");

            String configValuesAsJSON = us.getConfigValuesAsJSON(null, cvr);
            JSONObject jsonObject = new JSONObject(configValuesAsJSON);
            // optBoolean falls back to true when the key is missing or can't be read as a boolean,
            // so writing to Google Analytics stays on unless the service says otherwise.
            shouldWriteEventsToGas = jsonObject.optBoolean("en.clients.writeEventsToGoogleAnalytics", true);
          }

          // store the result for calls made before the next check
          AppPrefs.writeEventsToGaEnabled.setValue(shouldWriteEventsToGas);
        } else {
          // return existing value:
          shouldWriteEventsToGas = AppPrefs.writeEventsToGaEnabled.value();
        }

        // If an exception is thrown above, the flag is not stored, and it surfaces to the
        // subscriber through the returned Single.
        return shouldWriteEventsToGas;
      }
    }).subscribeOn(Schedulers.io());
  }

  @Override
  public void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
    // Plain events always carry value 0; callers that need another value use the static
    // four-argument EventTracker.trackEvent.
    EventTracker2.trackEvent(category, action, label, 0);
  }

  @Override
  public void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
    EventTracker2.trackDataWarehouseEvent(category, action, label);
  }
}
