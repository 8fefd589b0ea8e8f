package com.evernote.client.analytics;

import androidx.annotation.NonNull;

import com.evernote.client.AbstractAccount;

import io.reactivex.Single;

public interface EventTracker {
  /**
   * Denominator for the random check interval. Draws run from 0 to 9999, so the next check falls
   * within [0, 1 day) after now. For example, a draw of 2500 gives 6 hours.
   */
  int FULL_RANGE = 10000;

  /**
   * shouldWriteEventsToGoogleAnalytics()
   *
   * Determines whether application events should be written to Google Analytics.
   *
   * Timeline:
   *   - if the stored next-check time has passed:
   *     - store next-check time = currentTime + (randomNum(base=10k)/10k) * 1 day
   *     - shouldWriteToGa = session setting for an open account, else the service's config value
   *     - store shouldWriteToGa
   *   - else shouldWriteToGa = stored value
   *   - return shouldWriteToGa
   */
  @NonNull
  Single<Boolean> shouldWriteEventsToGoogleAnalytics(@NonNull AbstractAccount account);

  /**
   * @param category Category of the event
   * @param action What action happened
   * @param label Label for the event
   */
  void trackEvent(@NonNull String category, @NonNull String action, @NonNull String label);

  /** Other names of trackEvent that callers use. */
  default void track(@NonNull String category, @NonNull String action, @NonNull String label) {
    trackEvent(category, action, label);
  }

  default void sendEvent(@NonNull String category, @NonNull String action, @NonNull String label) {
    trackEvent(category, action, label);
  }

  /** The same event with a value, sent through the app's tracker (EventTracker2). */
  static void trackEvent(String category, String action, String label, long value) {
    EventTracker2.trackEvent(category, action, label, value);
  }

  /** The same event with an extra, or none when null, sent through the app's tracker. */
  static void trackEvent(String category, String action, String label, Object extra) {
    EventTracker2.trackEvent(category, action, label, extra);
  }

  /**
   * A tapped search suggestion, by its kind (the suggestion types of SearchResultsAdapter: 2 tag,
   * 3 and 5 notebook, 4 saved search, 6 note, any other a search), and whether it ran in a notebook
   * scope; the event does not carry the other flags (refined, opened with SEARCH_CONTEXT 3 or 2).
   */
  static void trackSearchResult(int type, boolean inNotebook, boolean refined, boolean launchedFrom3, boolean launchedFrom2) {
    String kind = type == 2 ? "tag" : type == 3 || type == 5 ? "notebook" : type == 4 ? "saved_search"
        : type == 6 ? "note" : "search";
    EventTracker2.trackEvent("search", "search_result", kind, inNotebook ? "notebook_scope" : null);
  }

  /**
   * @param category Category of the event
   * @param action What action happened
   * @param label Label for the event
   */
  void trackDataWarehouseEvent(@NonNull String category, @NonNull String action, @NonNull String label);
}
